/*
 * Turns drawables, or drawable resource names derived from icon file names, into marker bitmaps; a
 * name without a matching drawable gives null.
 */
package at.torvaria.mapboxlibrary

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import at.torvaria.baselibrary.extenstion.getComaptDrawable
import at.torvaria.baselibrary.extenstion.toBitmap

/**
 * Marker bitmaps from the app's own drawables: from a drawable, or from an icon name such as
 * "start.png" or "start_EA952C", which name the drawables "start" and "start_ea952c".
 */
class ContwiseIconManager(val context: Context) {

    fun getMarkerBitmap(drawable: Drawable): Bitmap = drawable.toBitmap()

    /**
     * Null when the app has no drawable of that name.
     */
    fun getMarkerBitmap(iconName: String): Bitmap? {
        // Drops only the last extension and lowercases, so "pin.PNG" looks up "pin", and a name
        // with no dot is used whole; getIdentifier answers 0 when nothing matches.
        val drawableId = context.resources.getIdentifier(iconName.substringBeforeLast('.').lowercase(), "drawable", context.packageName)
        return if (drawableId == 0) null else getMarkerBitmap(context.getComaptDrawable(drawableId))
    }
}
