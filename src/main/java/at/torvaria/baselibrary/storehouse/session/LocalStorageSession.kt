/*
 * Session for local-storage work: it carries context, optional task, log info and overseer through
 * Session, and offers one step onward to a LocalStorage strategy builder.
 */
package at.torvaria.baselibrary.storehouse.session

import android.content.Context

import at.torvaria.baselibrary.storehouse.StrategyBuilder
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.logger.LoggableInfo
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable
import at.torvaria.baselibrary.storehouse.task.Task

class LocalStorageSession<T>(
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

    /**
     * Hands the builder the given handler together with this session, so the builder can reach the
     * session's state.
     */
    fun assembling(handler: StrategyHandler.LocalStorage<T>): StrategyBuilder.LocalStorage<T> {
        return StrategyBuilder.LocalStorage(handler,this)
    }
}
