/*
 * Pairs a Response with a Strategy and tags the pair as loading, success or error, so receivers
 * can switch over all three cases.
 */
package at.torvaria.baselibrary.storehouse

import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.strategy.Strategy

sealed class ResponseListener<T>
{
    data class Loading<T>(val response: Response<out T>, val strategy: Strategy<T>): ResponseListener<T>()
    data class Success<T>(val response: Response<out T>, val strategy: Strategy<T>): ResponseListener<T>()
    data class Error<T>(val response: Response<out T>, val strategy: Strategy<T>): ResponseListener<T>()
}
