/*
 * Sealed set of load states, each pairing a BaseResponse with a BaseStrategy, so a when over them
 * can cover every case without an else branch.
 */
package at.torvaria.baselibrary.storehouse

import at.torvaria.baselibrary.storehouse.model.BaseResponse
import at.torvaria.baselibrary.storehouse.strategy.BaseStrategy

sealed class ResponseBaseListener {
    data class Loading(val response: BaseResponse, val strategy: BaseStrategy) :
        ResponseBaseListener()

    data class Success(val response: BaseResponse, val strategy: BaseStrategy) :
        ResponseBaseListener()

    data class Error(val response: BaseResponse, val strategy: BaseStrategy) :
        ResponseBaseListener()

}
