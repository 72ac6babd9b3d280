/*
 * Records the first stack frame outside the Storehouse package and Thread once, when the object is
 * constructed. It prints that frame as file:function and uses unknown for both parts when no frame
 * qualifies.
 */
package at.torvaria.baselibrary.storehouse.logger

/**
 * Log info that names its own call site: the file and function of the first stack frame outside
 * the Storehouse library, that is, the code that asked for the session or strategy.
 */
class AutoLogInfo(override var message: String? = null) : LoggableInfo {
	private val callSite = Thread.currentThread().stackTrace.firstOrNull {
		!it.className.startsWith("at.torvaria.baselibrary.storehouse.") && !it.className.startsWith("java.lang.Thread")
	}

	override var file: String = callSite?.fileName ?: "unknown"
	override var `function`: String = callSite?.methodName ?: "unknown"

	override fun toString() = "$file:$function"
}
