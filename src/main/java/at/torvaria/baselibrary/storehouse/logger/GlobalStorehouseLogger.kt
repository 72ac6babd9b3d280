/*
 * Writes storehouse log lines to logcat. Each line names the caller's file, function and tag and
 * shows its LivestyleLogger event trail. loggingEnabled gates every method. loggerLevel decides
 * what passes: at trace all four kinds are written, at error only errors. Debug and success lines
 * also need a debuggable application, which isDebugBuild reads from the application flags.
 */
package at.torvaria.baselibrary.storehouse.logger

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import at.torvaria.baselibrary.storehouse.model.BaseResponse

open class GlobalStorehouseLogger(var applicationContext: Context) : StorehouseLoggable {

	/**
	 * When true, success lines use the full getDescription instead of getShortDescription.
	 */
	protected var details = false;

	companion object {
	}

	val LOGGER_TAG = "SHLogger"

	/**
	 * Starts at error, so only error lines appear until this is set to trace.
	 */
	var loggerLevel = LoggerLevel.error;

	protected var loggingEnabled = true;

	// Debug-only logging is on when the application is debuggable
	protected fun isDebugBuild(): Boolean {
		return applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
	}


	override fun debug(storehouseLogger: StorehouseLogger, message: String) {
		if (!loggingEnabled || !isDebugBuild())
			return;

		if (loggerLevel == LoggerLevel.trace)
			Log.d(LOGGER_TAG, printDebugLog(storehouseLogger, message));
	}

	override fun event(storehouseLogger: StorehouseLogger, msg: String, tr: Throwable?, tag: String?) {
		if (!loggingEnabled)
			return;

		if (loggerLevel == LoggerLevel.trace)
			// Uses the caller's tag when one is given and falls back to LOGGER_TAG; tr is passed
			// along with the message.
			Log.d(tag ?: LOGGER_TAG, printDebugLog(storehouseLogger, msg), tr);
	}


	override fun error(storehouseLogger: StorehouseLogger, response: BaseResponse) {
		if (!loggingEnabled)
			return;

		if (loggerLevel == LoggerLevel.error || loggerLevel == LoggerLevel.trace)
			Log.e(LOGGER_TAG, printErrorLog(storehouseLogger, response));
	}

	override fun success(storehouseLogger: StorehouseLogger, response: BaseResponse) {
		if (!loggingEnabled || !isDebugBuild())
			return;

		if (loggerLevel == LoggerLevel.trace)
			Log.i(LOGGER_TAG, printSuccessLog(storehouseLogger, response, details));
	}


	private fun printErrorLog(storehouseLogger: StorehouseLogger, response: BaseResponse): String {
		// When response.error is null, both ErrorMsg and StackTrace print as "null", because
		// String.format renders a null argument that way.
		return String.format("ERROR -> File: %s, Function: %s, Strategy: %s, Livestyle: %s, ErrorMsg: %s, StackTrace: %s",
			storehouseLogger.lgLogInfo.file,
			storehouseLogger.lgLogInfo.function,
			storehouseLogger.loggerTag,
			storehouseLogger.lgLivestyleLogger.printEvent(),
			response.error?.asException()?.message ?: "null",
			response.error?.asException()?.let { Log.getStackTraceString(it) }
			);

	}


	private fun printSuccessLog(storehouseLogger: StorehouseLogger, response: BaseResponse, details: Boolean): String {
		return String.format("SUCCESS -> File: %s, Function: %s, Strategy: %s, Livestyle: %s, Response: %s",
			storehouseLogger.lgLogInfo.file,
			storehouseLogger.lgLogInfo.function,
			storehouseLogger.loggerTag,
			storehouseLogger.lgLivestyleLogger.printEvent(),
			if (details) response.getDescription(applicationContext) else response.getShortDescription(applicationContext));

	}



	private fun printDebugLog(storehouseLogger: StorehouseLogger, message: String): String {
		return String.format("DEBUG -> File: %s, Function: %s, Strategy: %s, Livestyle: %s, Message: %s",
			storehouseLogger.lgLogInfo.file,
			storehouseLogger.lgLogInfo.function,
			storehouseLogger.loggerTag,
			storehouseLogger.lgLivestyleLogger.printEvent(),
			message);
	}

}
