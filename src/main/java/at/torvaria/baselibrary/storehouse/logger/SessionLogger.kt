/*
 * Gives implementers a loggerTag computed by getTag from their runtime class.
 */
package at.torvaria.baselibrary.storehouse.logger

interface SessionLogger {
	val loggerTag
		get() = getTag(this.javaClass)
}
