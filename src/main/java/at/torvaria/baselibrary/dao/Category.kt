/*
 * Holds one category record and turns it into a SimpleCategory whose metadata map stores the
 * category's flags under the MetadataInfo keys. It reports orderNr and id through the NodeBox.Node
 * interface. The background file name is taken from the raw metadata map.
 */
package at.torvaria.baselibrary.dao

import at.torvaria.baselibrary.util.NodeBox
import at.torvaria.baselibrary.view.model.SimpleCategory

data class Category(
    val id: Long = -1L,
    val icon: String? = null,
    val name: String? = null,
    val metadata: Map<String, Any> = HashMap(),
    val displayInSummerMobile: Boolean = false,
    val displayInWinterMobile: Boolean = false,
    val showOverviewMobile: Boolean = false,
    val hasContent: Boolean = false,
    val orderNr: Long = -1L,
    val exportName: String = "",
    val showAlwaysMobile: Boolean = false
) : NodeBox.Node {
    override fun getOrderValue() = orderNr
    override fun getIdValue() = id

    // Part of the "background" metadata entry after its last '='
    fun getBackgroundFileName(): String? {
        // A missing or non-String "background" value yields null.
        val background = metadata["background"] as? String ?: return null
        // Without '=' lastIndexOf gives -1, so the whole string is returned; "a=b=c.jpg" gives
        // "c.jpg", and a trailing '=' gives an empty string.
        var startIndex = background.lastIndexOf("=") + 1
        if(startIndex > background.length)
            return null
        return background.substring(startIndex, background.length)
    }

    fun getAsSimpleCategory(): SimpleCategory {
        val simpleCategory = SimpleCategory(name, null, null)
        simpleCategory.metadata[MetadataInfo.ID] = id
        // Icon and background keys are written only when present, so readers must allow for their
        // absence, while every boolean flag is always written; orderNr and exportName are not
        // copied.
        icon?.let {
            simpleCategory.metadata[MetadataInfo.ICON] = icon
        }
        simpleCategory.metadata[MetadataInfo.DISPLAY_IN_SUMMER_MOBILE] = displayInSummerMobile
        simpleCategory.metadata[MetadataInfo.DISPLAY_IN_WINTER_MOBILE] = displayInWinterMobile
        simpleCategory.metadata[MetadataInfo.SHOW_OVERVIEW_MOBILE] = showOverviewMobile
        simpleCategory.metadata[MetadataInfo.HAS_CONTENT] = hasContent
        getBackgroundFileName()?.let {
            simpleCategory.metadata[MetadataInfo.BACKGROUND_FILE_NAME] = it
        }
        simpleCategory.metadata[MetadataInfo.SHOW_ALWAYS_MOBILE] = showAlwaysMobile
        return simpleCategory
    }

    /**
     * Keys used in the SimpleCategory metadata map built above.
     */
    object MetadataInfo {
        const val ID = "id"
        const val ICON = "icon"
        const val DISPLAY_IN_SUMMER_MOBILE = "display_in_summer_mobile"
        const val DISPLAY_IN_WINTER_MOBILE = "display_in_winter_mobile"
        const val SHOW_OVERVIEW_MOBILE = "show_overview_mobile"
        const val HAS_CONTENT = "has_content"
        const val BACKGROUND_FILE_NAME = "background_file_name"
        const val SHOW_ALWAYS_MOBILE = "show_always_mobile"
    }
}
