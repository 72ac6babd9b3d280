/*
 * Map pin with an identifier, a position and optional start-icon fields, serving as its own
 * anchor.
 */
package at.torvaria.baselibrary.dao.model.map

data class Marker(
    var identifier: String,
    var position: Position,
    var svgStartIconColor: String? = null,
    var svgStartIconMarkerShape: String? = null,
    var svgStartIconId: Long? = null,
    var startIcon: String? = null,
) : GeoObject {

    /**
     * Always this, so a marker's anchor is never null.
     */
    override val anchorMarker: Marker?
        get() = this
}
