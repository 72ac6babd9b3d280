/*
 * Polygon of positions whose anchor is its optional middle marker, null when absent.
 */
package at.torvaria.baselibrary.dao.model.map

data class Polygon(
    val positions: List<Any>,
    val middleMarker: Marker? = null
) : GeoObject {

    override val anchorMarker: Marker?
        get() = middleMarker
}
