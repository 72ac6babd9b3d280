/*
 * A mutable category with optional text fields, nested child categories and a free-form metadata
 * map.
 */
package at.torvaria.baselibrary.view.model

data class SimpleCategory(
        var name: String?,
        var teaser: String?,
        var description: String?,
        var childCats: List<SimpleCategory> = emptyList(),
        var metadata: MutableMap<String, Any> = HashMap()
)
