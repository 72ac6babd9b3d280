/*
 * Models a map line whose points come either from a list or from an encoded polyline string, with
 * optional icons at its start, middle and end. Each icon slot is turned on demand into a Marker at
 * the matching point and cached, and the GeoObject anchor marker is the first slot that has any
 * icon data.
 */
package at.torvaria.baselibrary.dao.model.map

import at.torvaria.baselibrary.util.map.PolylineUtils
import java.util.UUID

/**
 * Only these constructor properties take part in the generated equals, hashCode and copy; the
 * cached markers below do not, so a copy builds its own markers again.
 */
data class Polyline(
    var identifier: String,
    var positions: MutableList<Position>,
    var bounds: PositionBounds,
    var strokeColor: String = "#000000",
    var bezier: Boolean = false,
    var strokeOpacity: Int = 100,
    var lineWidth: Int = 5,
    var svgStartIconColor : String? = null,
    var svgStartIconMarkerShape: String? = null,
    var svgStartIconId: Long? = null,
    var startIcon : String? = null,
    var svgMiddleIconColor : String? = null,
    var svgMiddleIconMarkerShape: String? = null,
    var svgMiddleIconId: Long? = null,
    var middleIcon : String? = null,
    var svgEndIconColor : String? = null,
    var svgEndIconMarkerShape: String? = null,
    var svgEndIconId: Long? = null,
    var endIcon : String?
) : GeoObject {

    /**
     * Starts with an empty list and then appends the decoded points, passing the true flag on to
     * PolylineUtils.decodePolyline unchanged.
     */
    constructor(
        id: String,
        encoded: String,
        bounds: PositionBounds,
        strokeColor: String = "#000000",
        bezier: Boolean = false,
        strokeOpacity: Int = 100,
        lineWidth: Int = 5,
        svgStartIconColor : String? = null,
        svgStartIconMarkerShape: String? = null,
        svgStartIconId: Long? = null,
        startIcon : String? = null,
        svgMiddleIconColor : String? = null,
        svgMiddleIconMarkerShape: String? = null,
        svgMiddleIconId: Long? = null,
        middleIcon : String? = null,
        svgEndIconColor : String? = null,
        svgEndIconMarkerShape: String? = null,
        svgEndIconId: Long? = null,
        endIcon : String? = null
    ) : this(
        id,
        ArrayList(),
        bounds,
        strokeColor,
        bezier,
        strokeOpacity,
        lineWidth,
        svgStartIconColor,
        svgStartIconMarkerShape,
        svgStartIconId,
        startIcon,
        svgMiddleIconColor,
        svgMiddleIconMarkerShape,
        svgMiddleIconId,
        middleIcon,
        svgEndIconColor,
        svgEndIconMarkerShape,
        svgEndIconId,
        endIcon
    ) {
        // Fill the positions from the encoded polyline string
        positions.addAll(PolylineUtils.decodePolyline(encoded, true))
    }

    /**
     * Built once on first request and then reused, so later edits to positions or to the start
     * icon fields do not move or restyle it.
     */
    private var startMarker : Marker? = null
    private fun getStartMarker() : Marker? {
        if(startMarker != null) {
            return startMarker
        }

        if(startIcon == null &&
            svgStartIconColor == null &&
            svgStartIconMarkerShape == null &&
            svgStartIconId == null) {
            return null
        }

        // Needs at least one position, since first() throws on an empty list; each marker gets a
        // fresh random identifier.
        return Marker(
            UUID.randomUUID().toString(),
            positions.first(),
            svgStartIconColor, svgStartIconMarkerShape, svgStartIconId, this@Polyline.startIcon
        ).also {
            startMarker = it
        }
    }

    private var middleMarker : Marker? = null
    private fun getMiddleMarker() : Marker? {
        if(middleMarker != null) {
            return middleMarker
        }

        if(middleIcon == null &&
            svgMiddleIconColor == null &&
            svgMiddleIconMarkerShape == null &&
            svgMiddleIconId == null) {
            return null
        }

        // Uses the point at index size / 2, so 5 points give index 2, the exact middle, while 4
        // points also give index 2, the third point.
        return Marker(
            UUID.randomUUID().toString(),
            positions.get(positions.size / 2),
            svgMiddleIconColor, svgMiddleIconMarkerShape, svgMiddleIconId, this@Polyline.middleIcon
        ).also {
            middleMarker = it
        }
    }

    private var endMarker : Marker? = null
    private fun getEndMarker() : Marker? {
        if(endMarker != null) {
            return endMarker
        }

        if(endIcon == null &&
            svgEndIconColor == null &&
            svgEndIconMarkerShape == null &&
            svgEndIconId == null) {
            // endMarker is still null here, so this returns null just like the other getters.
            return endMarker
        }

        return Marker(
            UUID.randomUUID().toString(),
            positions.last(),
            svgEndIconColor, svgEndIconMarkerShape, svgEndIconId, this@Polyline.endIcon
        ).also {
            endMarker = it
        }
    }

    /**
     * Evaluated left to right, so a middle or end marker is only built when no earlier slot has
     * icon data.
     */
    override val anchorMarker: Marker?
        get() = getStartMarker() ?: getMiddleMarker() ?: getEndMarker()
}
