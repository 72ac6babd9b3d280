/*
 * Declares what a strategy supplies: a suspending executeProcess yielding a BaseResponse, and
 * prepareExecute, both given a scope.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.storehouse.model.BaseResponse
import kotlinx.coroutines.CoroutineScope

interface StrategizationMaker {
    suspend fun executeProcess(scope: CoroutineScope): BaseResponse
    fun prepareExecute(scope: CoroutineScope)
}
