/*
 * Bitmap helpers that clip a copy of a bitmap to a circle or wrap it in a BitmapDrawable.
 */
package at.torvaria.baselibrary.extenstion

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import kotlin.math.min

fun Bitmap.toRoundedShape(): Bitmap {
    // The output is a fixed 50×50 pixels whatever the source size.
    val size = 50
    val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    val path = Path().apply {
        // Center is (49/2, 49/2) = (24.5, 24.5) with radius 25, so the circle fills the square.
        addCircle((size - 1).toFloat() / 2, (size - 1).toFloat() / 2, min(size.toFloat(), size.toFloat()) / 2, Path.Direction.CCW)
    }
    canvas.clipPath(path)
    // The whole source is scaled into 50×50 without keeping its aspect ratio, so a 200×100 bitmap
    // is squashed before clipping.
    canvas.drawBitmap(this, Rect(0, 0, this.width, this.height), Rect(0, 0, size, size), null)

    return output
}

fun Bitmap.toBitmapDrawable(): BitmapDrawable{
    return BitmapDrawable(this)
}
