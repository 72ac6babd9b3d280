/*
 * Base for strategies producing a Response<T>. It exposes BaseStrategy's untyped call, session and
 * adapter as typed values and judges cache staleness from a supplied or live-data age. Subclasses
 * implement executeProcess and report through setLoading, setSuccess and setError, which notify
 * the session task and call when handling is enabled. async runs executeProcess on the Main
 * dispatcher.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.storehouse.ResponseListener
import at.torvaria.baselibrary.storehouse.StorhouseAdapter
import at.torvaria.baselibrary.storehouse.StorhouseBaseAdapter
import at.torvaria.baselibrary.storehouse.call.FoundationCall
import at.torvaria.baselibrary.storehouse.logger.error
import at.torvaria.baselibrary.storehouse.logger.success
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.session.Session
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

abstract class Strategy<T>(
    adapter: StorhouseAdapter<T>,
    protected var localCacheAge: (() -> Date?)? = null,
    protected var maxCacheAgeInMs: Long?,
    protected var useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: Session<T>
) : BaseStrategy(
    isHandleCallEnabled,
    isDebuggingEnabled,
    adapter,
    session
) {
    
    /**
     * A safe cast, so this is null when the base call is not a FoundationCall, and the call?.
     * notifications below are then skipped.
     */
    val call get() = baseCall as? FoundationCall<T>
    val session get() = baseSession as Session<T>
    val adapter get() = baseAdapter as StorhouseAdapter<T>
    val liveData: Response<T>? get() = session.task?.value

    fun bindAdapter(adapter: StorhouseBaseAdapter) = this.apply {
        this.adapter.bindAdapter(adapter)
    }

    // Prefers the locally supplied cache age, falls back to the age of the live data
    protected fun getCacheAge(): Date? {
        var cacheDate: Date? = localCacheAge?.invoke()
        if (cacheDate == null) {
            cacheDate = liveData?.dataAge
        }
        return cacheDate
    }

    /**
     * True only when a date and a limit both exist and the elapsed time is strictly greater: with
     * a limit of 60000, a cache 60001 ms old is stale but one exactly 60000 ms old is not.
     */
    protected fun isCacheToStale(cacheDate: Date?) =
        cacheDate != null && maxCacheAgeInMs != null &&
                Date().time - cacheDate.time > maxCacheAgeInMs!!

    protected fun setSuccess(response: Response<T>) {
        if (isHandleCallEnabled) {
            // The session task is notified before the call, and only when useLiveDataIfSet is on
            // and a task exists.
            if (useLiveDataIfSet) session.task?.on(ResponseListener.Success(response, this), response)
            call?.success(response, this)
        }
        // Debug logging runs even when call handling is disabled.
        if (isDebuggingEnabled) this.success(response)
    }

    protected fun setError(response: Response<T>) {
        if (isHandleCallEnabled) {
            if (useLiveDataIfSet) session.task?.on(ResponseListener.Error(response, this), response)
            call?.error(response, this)
        }
        if (isDebuggingEnabled) this.error(response)
    }

    protected fun setLoading(response: Response<T>) {
        if (isHandleCallEnabled) {
            // Unlike success and error, loading hands the task only the listener event, without a
            // second response argument, and is never logged.
            if (useLiveDataIfSet) session.task?.on(ResponseListener.Loading(response, this))
            call?.loading(response, this)
        }
    }

    abstract override suspend fun executeProcess(scope: CoroutineScope): Response<T>

    /**
     * Falls back to the strategy's own scope when none is given, and passes the new coroutine's
     * scope into executeProcess.
     */
    override suspend fun async(scope: CoroutineScope?) = (scope ?: this.scope).async(Dispatchers.Main) {
        executeProcess(this)
    }
}
