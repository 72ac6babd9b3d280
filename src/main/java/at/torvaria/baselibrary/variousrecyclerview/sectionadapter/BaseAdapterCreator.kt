/*
 * Untyped view factory that typed creators extend as a shared supertype.
 */
package at.torvaria.baselibrary.variousrecyclerview.sectionadapter

import android.view.View
import android.view.ViewGroup

interface BaseAdapterCreator {
    fun createView(parent: ViewGroup): View
}
