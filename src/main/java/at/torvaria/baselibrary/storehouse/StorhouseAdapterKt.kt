/*
 * Reified type helpers visible only in this file. filterIsInstanceTo appends every element of
 * runtime type R to destination and returns that same collection.
 */
@file:JvmName("StorhouseAdapterKt")

package at.torvaria.baselibrary.storehouse

private inline fun <reified T> Any.cast(): T {
    return this as T
}

private inline fun <reified T> Any.isCast(): Boolean {
    return this is T
}

private inline fun <reified R, C : MutableCollection<in R>> Iterable<*>.filterIsInstanceTo(destination: C): C {
    for (element in this) if (element is R) destination.add(element)
    return destination
}
