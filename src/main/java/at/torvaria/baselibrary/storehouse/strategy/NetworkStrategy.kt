/*
 * Runs one data load through a network handler, with a shortcut to data already held, and reports
 * loading, success or error through the inherited Strategy state. executeProcess prepares and sets
 * loading. When cache use is allowed, it returns converted live data; otherwise it checks
 * connectivity on the session's context and loads on the IO dispatcher. Each ending path publishes
 * its response with setSuccess or setError before returning it, except a response that is neither.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.R
import at.torvaria.baselibrary.extenstion.isNetworkAvailable
import at.torvaria.baselibrary.storehouse.StorhouseAdapter
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.call.FoundationCall
import at.torvaria.baselibrary.storehouse.error.StorehouseError
import at.torvaria.baselibrary.storehouse.model.CacheResponseConverter
import at.torvaria.baselibrary.storehouse.model.LoadingStatus
import at.torvaria.baselibrary.storehouse.model.NetworkResponse
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.session.NetworkSession

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NetworkStrategy<T>(
    var handler: StrategyHandler.Network<T>,
    var useCacheIsPossible: Boolean,
    localCacheAge: (() -> Date?)? = null,
    maxCacheAgeInMs: Long?,
    useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: NetworkSession<T>
) :
    Strategy<T>(
        StorhouseAdapter<T>(),
        localCacheAge,
        maxCacheAgeInMs,
        useLiveDataIfSet,
        isHandleCallEnabled,
        isDebuggingEnabled,
        session
    ) {

    public fun setCallHandler(call: FoundationCall<T>): Strategy<T> {
        baseCall = call
        return this
    }

    override suspend fun executeProcess(scope: CoroutineScope): Response<T> {
        prepareExecute(scope)
        setLoading(NetworkResponse(loadingStatus = LoadingStatus.LOADING))
        if (useCacheIsPossible) {
            liveData?.let {
                // Only a successful live value whose age passes isCacheToStale is reused;
                // otherwise control falls through to the network, even when useCacheIsPossible is
                // true.
                if (it.isSuccess() && !isCacheToStale(getCacheAge())) {
                    val convertedDataResponse = CacheResponseConverter.convert(it)
                    setSuccess(convertedDataResponse)
                    return convertedDataResponse
                }
            }
        }

        val isNetworkAvailable = session.context.isNetworkAvailable()
        if (isNetworkAvailable) {
            // Adding Dispatchers.IO keeps the scope's other context elements but runs the handler
            // off the caller's dispatcher; publishing happens after withContext returns.
            val loadResponse = withContext(scope.coroutineContext + Dispatchers.IO) {
                loadFromNetworkAction()
            }
            if (loadResponse.isError()) {
                setError(loadResponse)
                return loadResponse
            } else if (loadResponse.isSuccess()) {
                setSuccess(loadResponse)
                return loadResponse
            }
            // Reached only when the response reports neither error nor success; no state is set
            // before throwing.
            throw IllegalArgumentException()
        } else {
            // Without connectivity the handler is never called; a no-network error is built,
            // published and returned.
            return (Response.Factory.errorByNetwork<T>(
                R.string.generalNoNetworkErrorInfo,
                StorehouseError.NoNetworkAccess
            )).also {
                setError(it)
            }
        }
    }

    private suspend fun loadFromNetworkAction(): NetworkResponse<T> {
        return try {
            // The cast sits inside try, so a handler that throws or returns another response type
            // yields a load-failed error response instead of propagating.
            handler.loadFromNetwork(adapter) as NetworkResponse<T>
        } catch (e: Exception) {
            val errorResponse = Response.Factory.errorByNetwork<T>(
                R.string.generalErrorInfo,
                StorehouseError.LoadFromNetworkFailed(e)
            )
            errorResponse
        }
    }


}
