/*
 * Session for network-or-local-storage work: it carries context, optional task, log info and
 * overseer through Session, and its assembling step returns a NetworkOrLocalStorage strategy
 * builder made from the handler and this session.
 */
package at.torvaria.baselibrary.storehouse.session

import android.content.Context

import at.torvaria.baselibrary.storehouse.StrategyBuilder
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.logger.LoggableInfo
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable
import at.torvaria.baselibrary.storehouse.task.Task

class NetworkOrLocalStorageSession<T> (
    context: Context,
    task: Task<T>?,
    logInfo: LoggableInfo,
    overseer: StorehouseLoggable?,
) : Session<T>(
    context,
    task,
    logInfo,
    overseer,
) {

    fun assembling(
        handler: StrategyHandler.NetworkOrLocalStorage<T>,
    ): StrategyBuilder.NetworkOrLocalStorage<T> = StrategyBuilder.NetworkOrLocalStorage(handler, this)
}
