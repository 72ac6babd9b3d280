/*
 * Converts a Drawable to a Bitmap, reusing a BitmapDrawable's bitmap or rendering other drawables
 * onto a new ARGB_8888 canvas.
 */
package at.torvaria.baselibrary.extenstion

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

fun Drawable.toBitmap(): Bitmap {
    // The existing bitmap is returned directly, not copied, so changes to it show in the drawable.
    if (this is BitmapDrawable && bitmap != null) {
        return bitmap
    }

    // Drawables without an intrinsic size, which report -1, are rendered into a single pixel. A
    // solid color survives this, but shapes do not.
    val bitmap: Bitmap = if (this.intrinsicWidth <= 0 || this.intrinsicHeight <= 0) {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    } else {
        Bitmap.createBitmap(this.intrinsicWidth, this.intrinsicHeight, Bitmap.Config.ARGB_8888)
    }
    val canvas = Canvas(bitmap)
    // This sets the drawable's bounds as a side effect.
    this.setBounds(0, 0, canvas.width, canvas.height)
    this.draw(canvas)
    return bitmap
}
