/*
 * Icon data with SVG markup, keywords, group ids and a default marker shape and color, where id
 * defaults to -1 and both lists start empty.
 */
package at.torvaria.baselibrary.dao.model.icon

data class Icon(
        var id: Long = -1,
        var name: String,
        var svg: String,
        var keywords: List<String> = ArrayList(),
        var groupIds: List<Int> = ArrayList(),
        var defaultMarkerShape: String,
        var defaultColor: String
)
