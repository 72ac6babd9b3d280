/*
 * Loads data by combining a local-storage strategy and a network strategy, choosing their order
 * from the network mode. Both child strategies are built from the same handler and cache-age
 * settings, and from the context, task, log info and overseer of the combined session. On each run
 * the current adapter is bound to whichever child runs, and the child's result is reported through
 * this strategy's loading, success and error setters before being returned. prepareExecute must
 * run first, and the optional call handler is stored for the base strategy.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.storehouse.StorhouseAdapter
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.call.FoundationCall
import at.torvaria.baselibrary.storehouse.model.CacheResponse
import at.torvaria.baselibrary.storehouse.model.DataStatus
import at.torvaria.baselibrary.storehouse.model.LoadingStatus
import at.torvaria.baselibrary.storehouse.model.LocalStorageResponse
import at.torvaria.baselibrary.storehouse.model.NetworkResponse
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.session.LocalStorageSession
import at.torvaria.baselibrary.storehouse.session.NetworkOrLocalStorageSession
import at.torvaria.baselibrary.storehouse.session.NetworkSession

import java.util.Date

import kotlinx.coroutines.CoroutineScope

class NetworkOrLocalStorageStrategy<T>(
        handler: StrategyHandler.NetworkOrLocalStorage<T>,
        private var networkMode: NetworkMode,
        useCacheIsPossible: Boolean,
        localCacheAge: (() -> Date)? = null,
        maxCacheAgeInMs: Long?,
        useLiveDataIfSet: Boolean,
        isHandleCallEnabled: Boolean,
        isDebuggingEnabled: Boolean,
        session: NetworkOrLocalStorageSession<T>
) : Strategy<T>(
        StorhouseAdapter(),
        localCacheAge,
        maxCacheAgeInMs,
        useLiveDataIfSet,
        isHandleCallEnabled,
        isDebuggingEnabled,
        session
) {
    /**
     * Child used for stored data; only this child receives useCacheIsPossible, while its remaining
     * boolean flags are fixed to false.
     */
    private var localStorageStrategy = LocalStorageStrategy(
            handler,
            useCacheIsPossible,
            localCacheAge,
            maxCacheAgeInMs,
            false,
            false,
            false,
            LocalStorageSession(
                    session.context,
                    session.task,
                    session.logInfo,
                    session.overseer
            )
    )

    /**
     * Child used for the network call, sharing the handler and cache-age settings with the local
     * child but taking fixed boolean flags of its own.
     */
    private var networkStrategy = NetworkStrategy(
            handler,
            false,
            localCacheAge,
            maxCacheAgeInMs,
            false,
            true,
            true,
            NetworkSession(
                    session.context,
                    session.task,
                    session.logInfo,
                    session.overseer
            )
    )

    /**
     * Stores the call in the inherited baseCall and returns this strategy, so it can be chained
     * after construction.
     */
    fun setCallHandler(call: FoundationCall<T>): Strategy<T> {
        baseCall = call
        return this
    }

    /**
     * Loads the data depending on [networkMode]:
     * - [NetworkMode.TryUpdateFromNetwork]: network first, local storage if the network call fails.
     * - [NetworkMode.ForceUpdateFormNetwork]: network only.
     * - [NetworkMode.Normal]: local storage first, network if the stored data is missing or stale;
     *   the stored data is kept if the network call fails.
     */
    suspend override fun executeProcess(scope: CoroutineScope): Response<T> {
        // Runs before any branch, so the base strategy is prepared whichever mode is chosen.
        super.prepareExecute(scope)

        return when (networkMode) {
            is NetworkMode.TryUpdateFromNetwork -> {
                setLoading(response = NetworkResponse(loadingStatus = LoadingStatus.LOADING))
                val networkResult =
                        networkStrategy.bindAdapter(adapter).async(scope).await()
                if (!networkResult.isError()) {
                    // A result that is neither an error nor a success, such as one still loading,
                    // is rejected with IllegalArgumentException rather than reported.
                    if (!networkResult.isSuccess()) throw IllegalArgumentException()
                    setSuccess(networkResult)
                    // Returns early, so local storage is read only after a failed network call.
                    return networkResult
                }
                val localStorageResult =
                        localStorageStrategy.bindAdapter(adapter).async(scope).await()
                if (!localStorageResult.isError()) {
                    if (!localStorageResult.isSuccess()) throw IllegalArgumentException()
                    setSuccess(localStorageResult)
                    localStorageResult
                } else {
                    // Reached only when both the network and local storage failed, and the local
                    // error is the one reported.
                    setError(localStorageResult)
                    localStorageResult
                }
            }
            is NetworkMode.ForceUpdateFormNetwork -> {
                setLoading(response = NetworkResponse(loadingStatus = LoadingStatus.LOADING))
                val networkResult =
                        networkStrategy.bindAdapter(adapter).async(scope).await()
                if (!networkResult.isError()) {
                    if (!networkResult.isSuccess()) throw IllegalArgumentException()
                    setSuccess(networkResult)
                    networkResult
                } else {
                    // There is no fallback in this mode, so a network error is reported as is.
                    setError(networkResult)
                    networkResult
                }
            }
            is NetworkMode.Normal -> {
                setLoading(
                        response = LocalStorageResponse<T>(
                                loadingStatus = LoadingStatus.LOADING
                        )
                )
                // Unlike the other modes, the children run through executeProcess directly instead
                // of through async and await.
                val localStorageResult =
                        localStorageStrategy.bindAdapter(adapter).executeProcess(scope)
                if (localStorageResult.isSuccess()) {
                    if (localStorageResult is LocalStorageResponse) {
                        // A stale stored result falls through to the network; any other successful
                        // stored result is returned.
                        if (localStorageResult.dataStatus != DataStatus.STALE) {
                            setSuccess(localStorageResult)
                            return localStorageResult
                        }
                    }
                    // A successful CacheResponse is returned without checking its data status.
                    if (localStorageResult is CacheResponse) {
                        setSuccess(localStorageResult)
                        return localStorageResult
                    }
                }

                val networkResult =
                        networkStrategy.bindAdapter(adapter).executeProcess(scope)
                // For example, if the stored result was STALE and the network call fails, the
                // stale stored data is still reported as a success.
                if (networkResult.isError() && localStorageResult.isSuccess()) {
                    setSuccess(localStorageResult)
                    return localStorageResult
                } else if (networkResult.isSuccess()) {
                    setSuccess(networkResult)
                    return networkResult
                }
                // The same rule as above applies: a network result that is neither an error nor a
                // success throws.
                if (!networkResult.isError()) throw IllegalArgumentException()
                // Reached when the network failed and the stored result was not a success, so the
                // network error is the one reported.
                setError(networkResult)
                networkResult
            }
        }
    }
}
