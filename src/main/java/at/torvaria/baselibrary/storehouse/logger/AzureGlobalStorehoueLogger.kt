/*
 * Adds App Center reporting on top of the logcat logger. App Center is started with Analytics and
 * Crashes only if it is not yet configured. Each override first calls the base method, then checks
 * trackEvents. A throwable or response error goes to Crashes, and other entries become Analytics
 * events named by createTag. Debug and success events are sent only in debuggable builds at trace
 * level. Events and errors are sent at either level. Forwarding ignores the base class's
 * loggingEnabled flag.
 */
package at.torvaria.baselibrary.storehouse.logger

import android.app.Application
import at.torvaria.baselibrary.storehouse.model.BaseResponse
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes

open class AzureGlobalStorehoueLogger(appSecret: String, applicaton: Application) : GlobalStorehouseLogger(applicaton.applicationContext) {

	/**
	 * Turns off all App Center forwarding; the logcat output from super still runs.
	 */
	var trackEvents = true

	init {
		if (!AppCenter.isConfigured()) {
			AppCenter.start(applicaton, appSecret, Analytics::class.java, Crashes::class.java)
		}
	}

	/**
	 * Reading this blocks until the future returned by Crashes.isEnabled() completes.
	 */
	var crashRreportsEnable: Boolean
		get() = Crashes.isEnabled().get()
		set(it) {
			Crashes.setEnabled(it)
		}

	override fun debug(storehouseLogger: StorehouseLogger, message: String) {
		super.debug(storehouseLogger, message)
		if (trackEvents && isDebugBuild() && loggerLevel == LoggerLevel.trace) {
			val properties = mapOf(
					PropertyTag.MESSAGE to message
			)

			Analytics.trackEvent(createTag("DEBUG", storehouseLogger), properties)
		}
	}

	override fun event(storehouseLogger: StorehouseLogger, msg: String, tr: Throwable?, tag: String?) {
		super.event(storehouseLogger, msg, tr, tag)
		if (!trackEvents) {
			return;
		}

		// LoggerLevel has only these two values, so this passes at any level.
		if (loggerLevel == LoggerLevel.error || loggerLevel == LoggerLevel.trace) {
			if (tr != null) {
				Crashes.trackError(tr, mapOf(
						PropertyTag.LOCATION to storehouseLogger.lgLogInfo.toString(),
						PropertyTag.MESSAGE to msg
				), null)
				// Entries that carry a throwable are sent only to Crashes and produce no Analytics
				// event.
				return
			}

			val properties = mapOf(
					PropertyTag.MESSAGE to msg,
					PropertyTag.ERROR to "null"
			)

			Analytics.trackEvent(createTag("EVENT", storehouseLogger), properties)
		}
	}

	override fun error(storehouseLogger: StorehouseLogger, response: BaseResponse) {
		super.error(storehouseLogger, response)
		if (!trackEvents) {
			return;
		}

		if (loggerLevel == LoggerLevel.error || loggerLevel == LoggerLevel.trace) {
			val error = response.error;
			if (error != null) {
				Crashes.trackError(
						error.asException(),
						mapOf(PropertyTag.LOCATION to storehouseLogger.lgLogInfo.toString()),
						null)
			} else {
				// This branch runs only when response.error is null, so the Err property resolves
				// to "-".
				Analytics.trackEvent(createTag("ERROR", storehouseLogger), mapOf(Pair(PropertyTag.ERROR, response.error?.asException()?.message ?: "-")))
			}
		}
	}

	override fun success(storehouseLogger: StorehouseLogger, response: BaseResponse) {
		super.success(storehouseLogger, response)

		if (trackEvents && isDebugBuild() && loggerLevel == LoggerLevel.trace) {
			val properties = mapOf(
					PropertyTag.RESPONSE to response.getShortDescription(applicationContext)
			)

			Analytics.trackEvent(createTag("SUCCESS", storehouseLogger), properties)
		}
	}

	private fun createTag(tag: String, storehouseLogger: StorehouseLogger): String {
		val info = storehouseLogger.lgLogInfo

		// For example, tag "ERROR" with file "Repo.kt" and function "load" gives
		// "SHLogger_ERROR_Repo.kt_load".
		return "${LOGGER_TAG}_${tag}_${info.file}_${info.function}";
	}

	/**
	 * These keys are mutable vars, so reassigning one renames that property on every later entry.
	 */
	class PropertyTag {
		companion object {
			var MESSAGE = "Msg"
			var ERROR = "Err"
			var RESPONSE = "Resp"
			var LOCATION = "Loc"
		}
	}
}
