/*
 * Base for strategies that run the abstract executeProcess on the main dispatcher, either
 * fire-and-forget through launchExecute or as a Deferred through async. Both use a caller's scope
 * or fall back to the strategy's own Job-backed scope. Subclasses report outcomes through
 * setSuccess, setError and setLoading, which forward to baseCall when call handling is on and log
 * success or error when debugging is on. prepareExecute resets the logger and hands baseCall, the
 * scope and this strategy to the adapter.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.storehouse.StorhouseBaseAdapter
import at.torvaria.baselibrary.storehouse.call.BaseCall
import at.torvaria.baselibrary.storehouse.call.Callable
import at.torvaria.baselibrary.storehouse.logger.LivestyleLogger
import at.torvaria.baselibrary.storehouse.logger.LoggableInfo
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable
import at.torvaria.baselibrary.storehouse.logger.StorehouseLogger
import at.torvaria.baselibrary.storehouse.logger.error
import at.torvaria.baselibrary.storehouse.logger.success
import at.torvaria.baselibrary.storehouse.model.BaseResponse
import at.torvaria.baselibrary.storehouse.session.BaseSession

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class BaseStrategy(
    protected var isHandleCallEnabled: Boolean,
    protected var isDebuggingEnabled: Boolean,
    protected var baseAdapter: StorhouseBaseAdapter,
    protected var baseSession: BaseSession
) : Strategization,
    StrategizationMaker,
    StorehouseLogger {

    protected var baseCall: BaseCall? = null
    override val lgLivestyleLogger: LivestyleLogger = LivestyleLogger()

    /**
     * A getter, so a later change to the session's overseer is seen on every read.
     */
    override val lgResonsible: StorehouseLoggable?
        get() = baseSession.overseer

    override val lgLogInfo: LoggableInfo
        get() = baseSession.logInfo

    private val job = Job()
    /**
     * Bound to job, so onDestroy cancels coroutines started here but not those started in a
     * caller-supplied scope.
     */
    protected val scope = CoroutineScope(
        job + Dispatchers.Main
    )

    override fun prepareExecute(scope: CoroutineScope){
        lgLivestyleLogger.reset()
        baseAdapter.prepare(baseCall as Callable?,scope,this)
    }

    /**
     * With a null scope the strategy's own scope is used.
     */
    override fun launchExecute(scope: CoroutineScope?) = (scope ?: this.scope).launch(Dispatchers.Main){
        executeProcess(this)
    }

    /**
     * Forwarding needs both the flag and a non-null baseCall; debug logging is decided separately.
     */
    protected fun setSuccess(response: BaseResponse) {
        if (isHandleCallEnabled) {
            baseCall?.success(response,this)
        }
        if (isDebuggingEnabled){
            success(response)
        }
    }

    protected fun setError(response: BaseResponse) {
        if (isHandleCallEnabled) {
            baseCall?.error(response,this)
        }
        if (isDebuggingEnabled){
            error(response)
        }
    }

    protected fun setLoading(response: BaseResponse) {
        if (isHandleCallEnabled) {
             baseCall?.loading(response,this)
        }
        if (isDebuggingEnabled){
            // loading states are not written to the debug log
        }

    }


    fun onDestroy() = job.cancel()

    /**
     * The Deferred yields executeProcess's BaseResponse.
     */
    override suspend fun async(scope: CoroutineScope?) = (scope ?: this.scope).async(Dispatchers.Main) {
        executeProcess(this)
    }

    abstract override suspend fun executeProcess(scope: CoroutineScope): BaseResponse
}
