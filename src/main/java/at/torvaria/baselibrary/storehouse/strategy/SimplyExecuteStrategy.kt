/*
 * Runs one untyped action through a SimplyExecute handler on the IO dispatcher and reports its
 * loading, success or error state through BaseStrategy. executeProcess prepares, marks loading,
 * awaits loadAction, then publishes and returns the response; unlike the network strategy there is
 * no cache or connectivity check.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.R
import at.torvaria.baselibrary.storehouse.StorhouseBaseAdapter
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.call.TypelessFoundationCall
import at.torvaria.baselibrary.storehouse.error.StorehouseError
import at.torvaria.baselibrary.storehouse.model.BaseResponse
import at.torvaria.baselibrary.storehouse.model.LoadingStatus
import at.torvaria.baselibrary.storehouse.model.SimplyExecuteResponse
import at.torvaria.baselibrary.storehouse.session.SimplyExecuteSession

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SimplyExecuteStrategy(
    var loadData: StrategyHandler.SimplyExecute,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: SimplyExecuteSession
) : BaseStrategy(
    isHandleCallEnabled,
    isDebuggingEnabled,
    StorhouseBaseAdapter(),
    session
) {

    /**
     * Stores the call in the inherited baseCall and returns the strategy so the call can be
     * chained.
     */
    public fun setCallHandler(call: TypelessFoundationCall): BaseStrategy {
        baseCall = call
        return this
    }

    override suspend fun executeProcess(scope: CoroutineScope): BaseResponse {
        prepareExecute(scope)
        setLoading(SimplyExecuteResponse(loadingStatus = LoadingStatus.LOADING))

        val loadResponse = withContext(scope.coroutineContext + Dispatchers.IO) {
            loadAction()
        }
        if (loadResponse.isError()) {
            setError(loadResponse)
        } else if (loadResponse.isSuccess()) {
            setSuccess(loadResponse)
        } else {
            // A response that is neither error nor success throws without publishing any state.
            throw IllegalArgumentException()
        }
        return loadResponse
    }

    private suspend fun loadAction(): SimplyExecuteResponse {
        return try {
            // A thrown exception, including a failed cast to SimplyExecuteResponse, becomes an
            // error response tagged LoadFromNetworkFailed.
            loadData.loadData(baseAdapter) as SimplyExecuteResponse
        } catch (e: Exception) {
            val errorResponse = BaseResponse.Factory.errorBySimplyExecute(
                R.string.generalErrorInfo,
                StorehouseError.LoadFromNetworkFailed(e)
            )
            errorResponse
        }
    }
}
