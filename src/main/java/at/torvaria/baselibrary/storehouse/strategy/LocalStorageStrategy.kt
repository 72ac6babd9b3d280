/*
 * Serves data from local storage only: it reports loading, returns cached live data when that is
 * allowed, successful and not too old, and otherwise loads through the handler on the IO
 * dispatcher. A load that throws becomes an error response. A successful load is marked stale when
 * its age exceeds the limit, then reported as success.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.R
import at.torvaria.baselibrary.storehouse.StorhouseAdapter
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.call.FoundationCall
import at.torvaria.baselibrary.storehouse.error.StorehouseError
import at.torvaria.baselibrary.storehouse.model.CacheResponseConverter
import at.torvaria.baselibrary.storehouse.model.DataStatus
import at.torvaria.baselibrary.storehouse.model.LoadingStatus
import at.torvaria.baselibrary.storehouse.model.LocalStorageResponse
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.session.LocalStorageSession

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalStorageStrategy<T>(

    var handler: StrategyHandler.LocalStorage<T>,
    var useCacheIsPossible: Boolean,
    localCacheAge: (() -> Date)? = null,
    maxCacheAgeInMs: Long?,
    useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: LocalStorageSession<T>
) : Strategy<T>(
    StorhouseAdapter<T>(),
    localCacheAge,
    maxCacheAgeInMs,
    useLiveDataIfSet,
    isHandleCallEnabled,
    isDebuggingEnabled,
    session
) {


    /**
     * Stores the call as baseCall and returns this strategy so the call can be chained.
     */
    fun setCallHandler(call: FoundationCall<T>): Strategy<T> {

        baseCall = call
        return this
    }


    override suspend fun executeProcess(scope: CoroutineScope): Response<T> {

        prepareExecute(scope)

        val response = LocalStorageResponse<T>(loadingStatus = LoadingStatus.LOADING)
        setLoading(response = response)

        // 1. try to use live data
        if (useCacheIsPossible && liveData != null) {
            // Reuses live data only when it succeeded and its age is within the limit; otherwise
            // it falls through to a storage load.
            if (liveData!!.isSuccess() && !isCacheToStale(getCacheAge())) {

                val response = CacheResponseConverter.convert(liveData!!)

                setSuccess(response = response)

                return response
            }
        }

        // 2. load the data from the local storage and mark it if it is too stale

        return withContext(scope.coroutineContext + Dispatchers.IO) {
            // Runs on the IO dispatcher while keeping the caller's other context elements.
            loadFromDaoAction()
        }.apply {
            if (isError()) {
                setError(response = this)
                // Returns from executeProcess, not only from apply, so errors skip the stale
                // check.
                return this
            }

            if (isSuccess()) {

                markLocalStorageResponseIfToStale(response = this)
                setSuccess(response = this)
            } else {
                // A response that is neither an error nor a success is rejected.
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * Any exception, including a failed cast, becomes an error response with LoadFromDaoFailed.
     */
    private suspend fun loadFromDaoAction(): LocalStorageResponse<T> = try {
        handler.loadFromDao(adapter = adapter) as LocalStorageResponse<T>
    } catch (error: Exception) {
        Response.errorByLocalCache(
            R.string.generalErrorInfo,
            StorehouseError.LoadFromDaoFailed(throwable = error)
        )
    }

    private fun markLocalStorageResponseIfToStale(response: LocalStorageResponse<T>): Boolean {

        // The supplied age function takes precedence over the response's own age.
        val age = localCacheAge?.invoke() ?: response.dataAge

        return if (isCacheToStale(cacheDate = age)) {
                response.dataStatus = DataStatus.STALE
                true
            } else {
                false
            }
    }




}
