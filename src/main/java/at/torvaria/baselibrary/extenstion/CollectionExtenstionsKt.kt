/*
 * Private helper that copies any collection into a new java.util.ArrayList in iteration order.
 */
package at.torvaria.baselibrary.extenstion

import java.util.ArrayList

private fun <T> Collection<T>.toArrayList(): ArrayList<T> {
    return ArrayList(this)
}
