/*
 * Generic adapter that adds only a type parameter to StorhouseBaseAdapter.
 */
package at.torvaria.baselibrary.storehouse

open class StorhouseAdapter<T>: StorhouseBaseAdapter()
{
}
