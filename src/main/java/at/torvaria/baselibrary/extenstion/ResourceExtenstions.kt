/*
 * Loads a drawable from an optional id, giving null for a null id.
 */
package at.torvaria.baselibrary.extenstion

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.core.content.res.ResourcesCompat

@Throws(Resources.NotFoundException::class)
fun Resources.getDrawable(id: Int?, theme: Resources.Theme?): Drawable? {
    if (id == null) return null
    return if (Build.VERSION.SDK_INT >= 21) {
        // Member functions win over extensions, so this calls the framework method rather than
        // recursing.
        this.getDrawable(id, theme)
    }
    else {
        ResourcesCompat.getDrawable(this, id, theme)
    }
}
