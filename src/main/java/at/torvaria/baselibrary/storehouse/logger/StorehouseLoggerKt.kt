/*
 * Routes StorehouseLogger calls to lgResonsible and does nothing when it is null. It also builds
 * SessionLogger objects whose tag is at most 23 characters long.
 */
package at.torvaria.baselibrary.storehouse.logger

import at.torvaria.baselibrary.storehouse.model.BaseResponse

/**
 * The message lambda runs only when lgResonsible is non-null, because a safe call does not
 * evaluate its arguments when the receiver is null.
 */
inline fun StorehouseLogger.debug(message: () -> Any?) =
	lgResonsible?.debug(this, message().toString())

fun StorehouseLogger.event(msg: String, tr: Throwable? = null, tag: String? = null) =
	lgResonsible?.event(this, msg, tr, tag)

fun StorehouseLogger.success(response: BaseResponse) =
	lgResonsible?.success(this, response)

fun StorehouseLogger.error(response: BaseResponse) =
	lgResonsible?.error(this, response)

inline fun <reified T> SessionLogger() = SessionLogger(T::class.java)

fun SessionLogger(clazz: Class<*>) =
	object: SessionLogger {
		override val loggerTag: String = getTag(clazz)
	}

fun SessionLogger(tag: String) =
	object: SessionLogger {
		init {
			// Kotlin's assert is checked only when JVM assertions are enabled.
			assert(tag.length <= 23) { "The maximum tag length is 23, got $tag" }
		}
		override val loggerTag: String = tag
	}

/**
 * Truncates long names; for example, a 30-character simple name keeps only its first 23
 * characters.
 */
fun getTag(clazz: Class<*>): String {
	val name = clazz.simpleName
	return if (name.length <= 23) {
		name
	} else {
		name.substring(0, 23)
	}
}
