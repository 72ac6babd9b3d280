/*
 * Adapter node that holds a Callable, a coroutine scope and a strategy, and passes user info down
 * a tree of bound child adapters. prepare must run before event, because strategy is lateinit.
 */
package at.torvaria.baselibrary.storehouse

import at.torvaria.baselibrary.storehouse.call.Callable
import at.torvaria.baselibrary.storehouse.logger.event
import at.torvaria.baselibrary.storehouse.strategy.BaseStrategy

import kotlinx.coroutines.CoroutineScope

open class StorhouseBaseAdapter() {
    private var call: Callable? = null
    lateinit var scope: CoroutineScope
    lateinit var strategy: BaseStrategy

    private val adapterCollection = arrayListOf<StorhouseBaseAdapter>()

    /**
     * Hands info to this adapter's call when prepare supplied one, then recurses into each bound
     * child in binding order.
     */
    fun setUserInfo(info: Map<String?, Any?>)
    {
        call?.isSetUserInfoHandler(info)
        for(adapter in adapterCollection)
        {
            adapter.setUserInfo(info)
        }
    }

    open fun prepare(newCall: Callable?, scope: CoroutineScope, strategy: BaseStrategy)
    {
        call = newCall
        this.scope = scope
        this.strategy = strategy
    }

    fun bindAdapter(adapter: StorhouseBaseAdapter)
    {
        adapterCollection += adapter
    }

    fun event(msg: String, tr: Throwable? = null, tag: String? = null) = strategy.event(msg, tr, tag)
}
