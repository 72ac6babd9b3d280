/*
 * Private list helpers: a leading sublist capped at the list size, and removal by index.
 */
package at.torvaria.baselibrary.extenstion

private fun <T> List<T>.prefix(length: Int): List<T>  {
    // Asking for 10 elements of a 3-element list returns all 3.
    return subList(0, if (length > size) size else length)
}


private fun <T> MutableList<T>.removeOrNullAt(index: Int): T? {
    if (isEmpty()) return null
    val removedElement = this.removeAt(index)

    return removedElement
}
