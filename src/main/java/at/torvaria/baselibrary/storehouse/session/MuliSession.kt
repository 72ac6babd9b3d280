/*
 * Session for multi work: it carries context, optional task, log info and overseer through
 * Session, and its assembling step passes the handler and this session to a Multi strategy
 * builder.
 */
package at.torvaria.baselibrary.storehouse.session

import android.content.Context

import at.torvaria.baselibrary.storehouse.StrategyBuilder
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.logger.LoggableInfo
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable
import at.torvaria.baselibrary.storehouse.task.Task

class MuliSession<T>(
    context: Context,
    task: Task<T>?,
    logInfo: LoggableInfo,
    overseer: StorehouseLoggable?
) : Session<T>(context,task,logInfo,overseer){

    fun assembling(handler: StrategyHandler.Multi<T>): StrategyBuilder.Multi<T> {
        return StrategyBuilder.Multi(handler,this)
    }
}
