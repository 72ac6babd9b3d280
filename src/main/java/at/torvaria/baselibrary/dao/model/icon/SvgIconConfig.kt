/*
 * Holds settable icon configuration: named color strings, named marker shapes (each with SVG text,
 * a style and integer dimensions with an x/y anchor) and the foreground and background colors for
 * normal, active and status icons.
 */
package at.torvaria.baselibrary.dao.model.icon

data class SvgIconConfig(
    var predefinedColors: Map<String, String>,
    var markerShapes: Map<String, MarkerShape>,

    var enabled: Boolean,
    var iconForegroundColor: String,
    var iconActiveForegroundColor: String,
    var iconActiveBackgroundColor: String,
    var iconStatusForegroundColor: String,
) {
    /**
     * Fixed key strings for the three foreground color variants; no code shown here reads them.
     */
    companion object {
        val ICON_FOREGROUND_COLOR_KEY = "default"
        val ICON_FOREGROUND_COLOR_ACTIVE_KEY = "active"
        val ICON_FOREGROUND_COLOR_STATUS_KEY = "status"
    }

    data class MarkerShape(
        var svg: String,
        var style: String,
        var shapeDimensions: MarkerShapeDimensions,
    ) {
        companion object {
            val DEFAULT_MARKER_SHAPE_KEY = "standard"
        }
    }

    data class MarkerShapeDimensions(
        var width: Int,
        var height: Int,
        var anchor: MarkerShapeAnchor
    )

    data class MarkerShapeAnchor(var x: Int, var y: Int)
}
