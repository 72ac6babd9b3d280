package at.torvaria.baselibrary.storehouse.session

import android.content.Context

import at.torvaria.baselibrary.storehouse.logger.LoggableInfo
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable
import at.torvaria.baselibrary.storehouse.task.Task

/**
 * Session that additionally carries an optional [task].
 */
abstract class Session <T> (
    context: Context,
    internal var task: Task<T>?,
    logInfo: LoggableInfo,
    overseer: StorehouseLoggable?,
) : BaseSession(context,logInfo,overseer) {
}
