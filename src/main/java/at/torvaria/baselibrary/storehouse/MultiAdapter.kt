/*
 * Keeps several responses keyed by string for one call cycle; prepare runs the base preparation
 * and then empties the map so that earlier results do not carry over. The dissolve helpers find a
 * response by key, by the runtime type of its data, or by the type of the first element of
 * collection data. They throw IllegalArgumentException, or the OrNull variants return null, when
 * nothing matches.
 */
package at.torvaria.baselibrary.storehouse

import at.torvaria.baselibrary.storehouse.call.Callable
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.strategy.BaseStrategy

import kotlinx.coroutines.CoroutineScope

open class MultiAdapter<T> : StorhouseAdapter<T>() {
    var responseList = mutableMapOf<String, Response<*>>()

    private inline fun <reified S> dissolve(identifier: String): Response<S> {
        responseList[identifier]?.let { response ->
            return response as? Response<S> ?: throw IllegalArgumentException()
        } ?: throw IllegalArgumentException()
    }

    private inline fun <reified S> dissolve(): Response<S> {
        return responseList.entries.find { it.value.data is S }?.value as? Response<S>
            ?: throw IllegalArgumentException()
    }

    private inline fun <reified S> dissolveOrNull(): Response<S>? {
        return responseList.entries.find { it.value.data is S }?.value as? Response<S>
    }

    private inline fun <reified S> dissolveOfArrayList(): Response<ArrayList<S>> {
        return responseList.entries.find {
            val data = it.value.data
            // Only the first element is tested, so an empty collection never matches; when several
            // entries match, find returns the first in insertion order.
            data is Collection<*> && data.firstOrNull() is S
        }?.value as? Response<ArrayList<S>> ?: throw IllegalArgumentException()
    }

    private inline fun <reified S> dissolveOfArrayListOrNull(): Response<ArrayList<S>>? {
        return responseList.entries.find {
            val data = it.value.data
            data is Collection<*> && data.firstOrNull() is S
        }?.value as? Response<ArrayList<S>>
    }

    override fun prepare(newCall: Callable?, scope: CoroutineScope, strategy: BaseStrategy) {
        super.prepare(newCall, scope, strategy)
        responseList.clear()
    }
}
