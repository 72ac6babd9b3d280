/*
 * At trace, the base logger writes all kinds; at error, only errors.
 */
package at.torvaria.baselibrary.storehouse.logger

enum class LoggerLevel {
	trace,
	error
}
