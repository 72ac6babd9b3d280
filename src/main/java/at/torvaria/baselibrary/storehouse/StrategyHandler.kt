/*
 * Declares the callback interfaces that StrategyBuilder's handlers implement to supply data. Each
 * method is a suspend function that receives an adapter and returns a nullable response.
 * NetworkOrLocalStorage extends both Network and LocalStorage, so a single object has to provide
 * both loaders.
 */
package at.torvaria.baselibrary.storehouse

import at.torvaria.baselibrary.storehouse.model.CacheResponse
import at.torvaria.baselibrary.storehouse.model.LocalStorageResponse
import at.torvaria.baselibrary.storehouse.model.MultiResponse
import at.torvaria.baselibrary.storehouse.model.NetworkResponse
import at.torvaria.baselibrary.storehouse.model.SimplyExecuteResponse

import java.io.IOException

object StrategyHandler {

    interface SimplyExecute {
        suspend fun loadData(adapter: StorhouseBaseAdapter): SimplyExecuteResponse?
    }

    interface LocalStorage<T> {
        @Throws(IOException::class)
        suspend fun loadFromDao(adapter: StorhouseAdapter<T>): LocalStorageResponse<out T>?
    }

    interface Network<T> {
        @Throws(IOException::class)
        suspend fun loadFromNetwork(adapter: StorhouseAdapter<T>): NetworkResponse<out T>?
    }

    /**
     * Declares no members of its own, so an implementation must provide both loadFromNetwork and
     * loadFromDao.
     */
    interface NetworkOrLocalStorage<T> : Network<T>, LocalStorage<T>

    interface Cache<T> {
        suspend fun loadFromCache(adapter: StorhouseAdapter<T>): CacheResponse<out T>?
    }

    interface Multi<T> {
        /**
         * Takes a MultiAdapter rather than a StorhouseAdapter.
         */
        suspend fun finishHandler(adapter: MultiAdapter<T>): MultiResponse<out T>?
    }
}
