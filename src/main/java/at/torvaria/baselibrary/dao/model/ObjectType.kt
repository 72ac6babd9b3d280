/*
 * Models an object type as named groups of metadata fields. A group or field counts as visible
 * only when its visibility equals 1. A field is realizable when its appearance key resolves to a
 * non-null RenderTypeDescription.Appearance. The group getters chain these filters, visible first
 * and then realizable.
 */
package at.torvaria.baselibrary.dao.model

data class ObjectType(
    val id: Long, val exportName: String, val metadataGroups: List<MetadataGroup>
) {

    data class MetadataGroup(
        val metadata: List<Metadata> = emptyList(),
        val visibility: Int = 0,
        val name: String? = null,
        val description: String? = null
    ) {

        val visibleMetadata: List<Metadata>?
            get() = metadata?.filter { it.isVisible }

        val isVisible: Boolean
            get() = visibility == 1

        val realizableAndVisible: List<Metadata>?
            get() = visibleMetadata?.filter { it.renderTypeDescription != null }
    }

    data class Metadata(
        val fieldName: String? = null,
        val visibility: Int = 0,
        val name: String? = null,
        val description: String? = null,
        val exportName: String? = null,
        val renderType: Int = -1,
        val appearance: String? = null
    ) {
        val isVisible: Boolean
            get() = visibility == 1

        /**
         * Null when appearance is null, otherwise whatever
         * RenderTypeDescription.Appearance.valueOfByKey returns for that key.
         */
        val renderTypeDescription: RenderTypeDescription.Appearance?
            get() = appearance?.let {
                RenderTypeDescription.Appearance.valueOfByKey(
                    it
                )
            }
    }
}
