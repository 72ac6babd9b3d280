/*
 * Builds marker SVG markup from an icon and a shared SvgIconConfig. A Renderer, made per request,
 * resolves the shape color and marker shape from optional overrides, falling back to the icon's
 * defaults. It derives an identifier that callers use as a cache key. getCombinedSvg either styles
 * the bare icon SVG or embeds the icon's content in the marker shape template.
 */
package at.torvaria.mapboxlibrary

import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig

class IconRenderConfig private constructor(var config: SvgIconConfig) {

    inner class Renderer(var icon: Icon, var markerColor: String? = null, var markerShape: String? = null) {

        /**
         * Every "0x" in the configured color becomes "#", e.g. 0xFFFFFF gives #FFFFFF.
         */
        fun getIconForegroundColor() = config.iconForegroundColor.replace("0x", "#")

        fun getShapeColor(): String? {
            // An unknown markerColor yields null rather than falling back to the icon's default
            // color.
            return config.predefinedColors[when (markerColor) {
                null -> icon.defaultColor
                else -> markerColor!!
            }]?.replace("0x", "#")
        }

        fun getMarkerShapeConfig(): SvgIconConfig.MarkerShape? {
            return when (markerShape) {
                null -> config.markerShapes[icon.defaultMarkerShape]
                else -> config.markerShapes[markerShape!!] ?: config.markerShapes[icon.defaultMarkerShape]
            }
        }

        fun getMarkerShapeKey(): String? {
            return when (markerShape) {
                // Follows the same fallback as getMarkerShapeConfig and returns the key that
                // resolved, or null when neither key exists.
                null -> if (config.markerShapes.containsKey(icon.defaultMarkerShape)) icon.defaultMarkerShape else null
                else -> if (config.markerShapes.containsKey(markerShape!!)) markerShape else if (config.markerShapes.containsKey(icon.defaultMarkerShape)) icon.defaultMarkerShape else null
            }
        }

        fun getIdentifiert(): String {
            // Example: foreground #FFFFFF, color key "red" mapped to #FF0000, icon 42 and shape
            // "pin" give "#FFFFFF-#FF0000-42-pin".
            return "${getIconForegroundColor()}-${getShapeColor() ?: "undefined"}-${icon.id}-${getMarkerShapeKey() ?: "undefined"}"
        }

        fun getCombinedSvg(): String {
            val iconForegroundFillStyle = getIconForegroundColor()
            val shapeColor = getShapeColor()
            val markerShapeConfig = getMarkerShapeConfig()
            return when {
                markerShapeConfig == null || shapeColor == null -> {
                    var style = "fill: $iconForegroundFillStyle"
                    if (shapeColor != null) {
                        style += "; background-color: $shapeColor"
                    }
                    // Each "<svg" occurrence gets the style attribute inserted.
                    icon.svg.replace("<svg", "<svg style='$style' ")
                }
                else -> {
                    val markerShapeStyle = markerShapeConfig.style + "\nfill: ${shapeColor}"
                    val markerShapeSvg = markerShapeConfig.svg.replace("/*markerShapeStylePlaceholder*/", markerShapeStyle)
                    // Group 2 is the content after the first opening svg tag up to the last
                    // closing tag. The non-null assertion throws if the icon SVG has no such
                    // element.
                    val iconSvgInnerMatch = Regex("<svg(.*?)>(.*)<\\/svg>", RegexOption.DOT_MATCHES_ALL).find(icon.svg)!!
                    val iconSvgInner = iconSvgInnerMatch.groupValues[2]
                    markerShapeSvg
                        .replace("<!--iconSvgPlaceholder-->", iconSvgInner)
                        .replace("/*iconStylePlaceholder*/", "fill: ${iconForegroundFillStyle.replace("0x", "#")};")
                }
            }
        }
    }

    fun createRenderer(icon: Icon, markerColor: String? = null, markerShape: String? = null): Renderer {
        return Renderer(icon, markerColor, markerShape)
    }

    companion object {

        fun createBuilder(config: SvgIconConfig): IconRenderConfig {
            return IconRenderConfig(config)
        }
    }
}
