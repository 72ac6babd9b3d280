/*
 * Renders marker bitmaps from SVG icons and caches them, through one shared instance. init must
 * run first: it indexes the icons by id and builds the IconRenderConfig, and until then
 * getIconBitmap returns null. Each request gets a Renderer whose identifier keys a map of size
 * strings to bitmaps, so AndroidSVG draws only the variants and sizes not yet cached.
 */
package at.torvaria.mapboxlibrary

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig

import com.caverock.androidsvg.SVG

import java.util.HashMap
import java.util.LinkedHashMap

class DynamicSvgIconManager(var context: Context) {

	private var iconRender: IconRenderConfig? = null

	//id => icon
	private val svgIconCache: MutableMap<String, Icon> = LinkedHashMap()

	//svg (identifiert with icon, color, shape) => size => bitmap
	private val iconCache: HashMap<String, LinkedHashMap<String, Bitmap>> = HashMap()

	/**
	 * Repeated calls add or overwrite icons by id and replace the render config, while bitmaps
	 * already cached are kept.
	 */
	fun init(svgIconCache: List<Icon>, config: SvgIconConfig) {
		svgIconCache.forEach { icon -> this.svgIconCache[icon.id.toString()] = icon }
		iconRender = IconRenderConfig.createBuilder(config)
	}

	fun getIconBitmap(iconId: Long, outWidth: Int = -1, outHeight: Int = -1, markerColor: String? = null, markerShape: String? = null): Pair<String, Bitmap>? {
		val icon = svgIconCache[iconId.toString()]
		if (icon != null && iconRender != null) {
			val renderer = iconRender!!.createRenderer(icon, markerColor, markerShape)
			val identifiert = renderer.getIdentifiert()

			//if no size is requested, return any cached size of this icon
			val defaultIcon = iconCache[identifiert]?.values?.firstOrNull()
			// The shortcut applies when either size is -1 and returns the earliest cached size.
			// Its key is the identifier alone, with no size suffix.
			if (defaultIcon != null && (outWidth == -1 || outHeight == -1)) {
				return Pair(identifiert, defaultIcon)
			}

			// A size left at -1 takes the marker shape's own dimension.
			val shapeDimensions = renderer.getMarkerShapeConfig()?.shapeDimensions
			// Example: outWidth 48, outHeight -1 and a shape 64 high give the key "48x64". Without
			// a shape config, a -1 size makes the call return null.
			val outWidth = if (outWidth == -1) shapeDimensions?.width ?: return null else outWidth
			val outHeight = if (outHeight == -1) shapeDimensions?.height ?: return null else outHeight

			//search for icon
			val size = "${outWidth}x${outHeight}"
			val cachedIcon = iconCache[identifiert]?.get(size)
			if (cachedIcon != null) {
				return Pair("$identifiert-${size}", cachedIcon)
			}

			//create custom svg
			val finalSvgIcon: String = renderer.getCombinedSvg()

			//create image bitmap from custom svg
			val resources = context.resources
			val iconImage: Bitmap = Bitmap.createBitmap(
				resources.displayMetrics,
				outWidth,
				outHeight,
				Bitmap.Config.ARGB_8888
			)
			val svg = SVG.getFromString(finalSvgIcon)
			svg.documentWidth = outWidth.toFloat()
			svg.documentHeight = outHeight.toFloat()
			svg.renderDPI = resources.displayMetrics.xdpi
			svg.renderToPicture().draw(Canvas(iconImage))

			//put into cache and return icon
			if (iconCache.containsKey(identifiert)) {
				iconCache[identifiert]!![size] = iconImage
				return Pair("$identifiert-${size}", iconImage)
			}

			val dynamicIcon = LinkedHashMap<String, Bitmap>()
			dynamicIcon[size] = iconImage
			iconCache[identifiert] = dynamicIcon
			return Pair("$identifiert-${size}", iconImage)
		}
		return null
	}

	companion object {

		private var instance: DynamicSvgIconManager? = null

		@Synchronized
		fun getInstance(context: Context): DynamicSvgIconManager {
			// Only the first context is kept, and later calls get the same instance whatever
			// context they pass.
			if (instance == null) {
				instance = DynamicSvgIconManager(context)
			}
			return instance!!
		}

		fun initializeManager(ctx: Context, svgIconCache: List<Icon>, config: SvgIconConfig) {
			getInstance(ctx).init(svgIconCache, config)
		}
	}
}
