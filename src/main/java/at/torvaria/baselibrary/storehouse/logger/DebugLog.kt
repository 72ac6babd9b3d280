/*
 * Reads a method or file name at a fixed depth in the current thread's stack trace, where index 4
 * is one frame above index 3. Each getter returns null when the stack is too shallow.
 */
package at.torvaria.baselibrary.storehouse.logger

object DebugLog {
	fun getFunctionName(): String? {
		return Thread.currentThread().stackTrace.getOrNull(3)?.methodName
	}

	fun getFileName(): String? {
		return Thread.currentThread().stackTrace.getOrNull(3)?.fileName
	}

	fun getCallingFunctionName(): String? {
		return Thread.currentThread().stackTrace.getOrNull(4)?.methodName
	}

	fun getCallingFileName(): String? {
		return Thread.currentThread().stackTrace.getOrNull(4)?.fileName
	}
}
