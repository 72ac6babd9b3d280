/*
 * Returns the fragment's view, throwing IllegalStateException when it is null.
 */
package at.torvaria.baselibrary.extenstion

import android.view.View

import androidx.fragment.app.Fragment

fun Fragment.requireView(): View {
    return view ?: throw IllegalStateException("Fragment $this not attached to an view.")
}
