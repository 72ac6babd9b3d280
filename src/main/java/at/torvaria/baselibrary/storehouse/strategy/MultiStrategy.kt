/*
 * Runs each registered strategy in the map's iteration order and collects every response under its
 * key. The responses go into a MultiAdapter, which is then passed to the finish handler to build
 * one combined response. Under a Meticulous routine the first error ends the run early. A finish
 * handler that throws yields an error response instead. Loading, error and success states are
 * reported through the base Strategy's setters.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.R
import at.torvaria.baselibrary.storehouse.MultiAdapter
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.call.FoundationCall
import at.torvaria.baselibrary.storehouse.error.StorehouseError
import at.torvaria.baselibrary.storehouse.model.LoadingStatus
import at.torvaria.baselibrary.storehouse.model.LocalStorageResponse
import at.torvaria.baselibrary.storehouse.model.MultiResponse
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.session.MuliSession

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MultiStrategy<T>(
    var finishHandling: StrategyHandler.Multi<T>,
    var registeredStrategies: Map<String, BaseStrategy>,
    var errorHandlingRoutine: MultiErrorHandlingRoutine,
    useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: MuliSession<T>
) : Strategy<T>(MultiAdapter(), null, null, useLiveDataIfSet, isHandleCallEnabled, isDebuggingEnabled, session) {

    /**
     * Replaces baseCall and returns this so the call can be chained.
     */
    fun setCallHandler(call: FoundationCall<T>): Strategy<T> {
        baseCall = call
        return this
    }

    override suspend fun executeProcess(scope: CoroutineScope): Response<T> {
        prepareExecute(scope)
        setLoading(LocalStorageResponse<T>(loadingStatus = LoadingStatus.LOADING))
        val resultMap = mutableMapOf<String, Response<T>>()
        // Run the registered strategies one after another and collect their responses by key
        registeredStrategies.forEach {
            val response = it.value.async(scope).await()
            // Only Meticulous stops on the first error; any other routine stores failed responses
            // too and leaves them to the finish handler.
            if (errorHandlingRoutine is MultiErrorHandlingRoutine.Meticulous) {
                if (response.isError()) {
                    // transform(null) turns the failure into a Response<T> without data, which is
                    // flagged as error and returned; nothing collected so far reaches the adapter.
                    return (response.transform(null) as Response<T>).apply { setError(this) }
                }
            }
            resultMap[it.key] = response as Response<T>
        }
        (adapter as MultiAdapter<T>).responseList.putAll(resultMap)
        // The finish handler runs on the IO dispatcher, combined with the caller's coroutine
        // context.
        return withContext(scope.coroutineContext + Dispatchers.IO) {
            finishHandlingAction()
        }.apply {
            when {
                // A result that is neither error nor success throws IllegalArgumentException.
                isError() -> setError(this)
                isSuccess() -> setSuccess(this)
                else -> throw IllegalArgumentException()
            }
        }
    }

    private suspend fun finishHandlingAction(): MultiResponse<T> {
        return try {
            finishHandling.finishHandler((adapter as MultiAdapter<T>)) as MultiResponse<T>
        } catch (e: Exception) {
            // Any exception from the handler, including a failed cast to MultiResponse, becomes
            // LoadFromMultiFailed with the general error message.
            Response.Factory.errorByMulti(
                message = R.string.generalErrorInfo,
                error = StorehouseError.LoadFromMultiFailed(e)
            )
        }
    }
}
