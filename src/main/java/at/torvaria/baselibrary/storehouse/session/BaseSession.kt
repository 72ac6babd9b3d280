package at.torvaria.baselibrary.storehouse.session

import android.content.Context

import at.torvaria.baselibrary.storehouse.logger.LoggableInfo
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable

/**
 * Base of every session: carries the [context], the [logInfo] and the optional [overseer]
 * that receives the log output.
 */
abstract class BaseSession (
    internal var context: Context,
    internal var logInfo: LoggableInfo,
    internal var overseer: StorehouseLoggable?,
){

}
