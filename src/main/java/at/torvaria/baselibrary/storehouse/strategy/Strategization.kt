/*
 * Declares two ways to start a strategy: awaited as a Deferred response, or launched as a Job.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.storehouse.model.BaseResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

interface Strategization {
    /**
     * A null scope leaves the choice of scope to the implementation.
     */
    suspend fun async(scope: CoroutineScope? = null): Deferred<out BaseResponse>
    fun launchExecute(scope: CoroutineScope? = null): Job
}
