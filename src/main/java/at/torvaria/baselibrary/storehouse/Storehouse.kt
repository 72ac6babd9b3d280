/*
 * Process-wide holder of an Android Context and an optional logging overseer, from which session
 * objects are built. initialize must run before getInstance, or getInstance throws
 * IllegalStateException. Each factory passes the stored context, and the overseer current at call
 * time, into a new session, so setOverseer affects only sessions created afterwards.
 */
package at.torvaria.baselibrary.storehouse

import android.content.Context

import at.torvaria.baselibrary.storehouse.logger.AutoLogInfo
import at.torvaria.baselibrary.storehouse.logger.LoggableInfo
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable
import at.torvaria.baselibrary.storehouse.session.LocalStorageSession
import at.torvaria.baselibrary.storehouse.session.MuliSession
import at.torvaria.baselibrary.storehouse.session.NetworkOrLocalStorageSession
import at.torvaria.baselibrary.storehouse.session.NetworkSession
import at.torvaria.baselibrary.storehouse.session.SimplyExecuteSession
import at.torvaria.baselibrary.storehouse.task.Task

open class Storehouse(context: Context)
{
    companion object
    {
        // Set by initialize. Calling initialize again replaces it, and callers that already
        // fetched an instance keep the old one.
        private var obj: Storehouse? = null
        fun getInstance(): Storehouse = obj?: throw IllegalStateException("Must Initialize Storehouse before using getInstance()")

        fun initialize(context: Context)
        {
            obj = Storehouse(context)
        }
    }

    internal var context: Context = context

    internal var shOverseer: StorehouseLoggable? = null
    fun setOverseer(value: StorehouseLoggable)
    {
        shOverseer = value
    }

    /**
     * task defaults to null and logInfo to a new AutoLogInfo on each call. These factories are
     * private, so only code inside this class can use them.
     */
    private fun <T> getNetworkOrLocalStorage(task: Task<T>? = null, logInfo: LoggableInfo = AutoLogInfo()): NetworkOrLocalStorageSession<T> = NetworkOrLocalStorageSession(context, task, logInfo, shOverseer)
    private fun <T> getNetwork(task: Task<T>? = null, logInfo: LoggableInfo = AutoLogInfo()): NetworkSession<T> = NetworkSession(context, task, logInfo, shOverseer)
    private fun <T> getLocalStorage(task: Task<T>? = null, logInfo: LoggableInfo = AutoLogInfo()): LocalStorageSession<T> = LocalStorageSession(context, task, logInfo, shOverseer)
    private fun <T> getMulti(task: Task<T>? = null, logInfo: LoggableInfo = AutoLogInfo()): MuliSession<T> = MuliSession(context, task, logInfo, shOverseer)
    fun getSimplyExecute(logInfo: LoggableInfo = AutoLogInfo()): SimplyExecuteSession = SimplyExecuteSession(context, logInfo, shOverseer)
}
