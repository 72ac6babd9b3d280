/*
 * Session for network work: it carries context, optional task, log info and overseer through
 * Session, and its assembling step returns a Network strategy builder made from the given handler
 * and this session.
 */
package at.torvaria.baselibrary.storehouse.session

import android.content.Context

import at.torvaria.baselibrary.storehouse.StrategyBuilder
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.logger.LoggableInfo
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable
import at.torvaria.baselibrary.storehouse.task.Task

class NetworkSession<T>(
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

    fun assembling(handler: StrategyHandler.Network<T>): StrategyBuilder.Network<T> =
        StrategyBuilder.Network(handler,this)
}
