/*
 * Session without a task that carries only context, log info and overseer, and whose assembling
 * step passes the given handler and this session to a SimplyExecute strategy builder.
 */
package at.torvaria.baselibrary.storehouse.session

import android.content.Context

import at.torvaria.baselibrary.storehouse.StrategyBuilder
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.logger.LoggableInfo
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable

class SimplyExecuteSession (
    context: Context,
    logInfo: LoggableInfo,
    overseer: StorehouseLoggable?,
) : BaseSession(
    context,
    logInfo,
    overseer,
) {

    fun assembling(load: StrategyHandler.SimplyExecute): StrategyBuilder.SimplyExecute {
        return StrategyBuilder.SimplyExecute(load,this)
    }
}
