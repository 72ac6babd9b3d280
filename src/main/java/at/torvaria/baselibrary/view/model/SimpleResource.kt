/*
 * A mutable resource holding an optional name, teaser and description, plus an open metadata map.
 */
package at.torvaria.baselibrary.view.model

data class SimpleResource(
        var name: String? = null,
        var teaser: String? = null,
        var description: String? = null,
        var metadata: MutableMap<String, Any> = HashMap()
)
