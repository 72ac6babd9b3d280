package at.torvaria.baselibrary.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

class IconManager(val context: Context) {

    private fun getComaptDrawable(drawableId: Int): Drawable {
        // Throws if the id does not resolve to a drawable.
        var drawable = AppCompatResources.getDrawable(context, drawableId)!!
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the drawable is wrapped so the compat tint applies, and mutated so
            // the tint does not change other users of the same resource.
            drawable = DrawableCompat.wrap(drawable).mutate()
        }
        // The tint goes on a mutated drawable, so other users of the same resource keep theirs.
        DrawableCompat.setTint(drawable.mutate(), Color.parseColor("#af1366"))

        return drawable
    }

}
