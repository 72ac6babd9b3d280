/*
 * What a caller exposes to sinks: event trail, location, lgResonsible, and class-derived tag.
 */
package at.torvaria.baselibrary.storehouse.logger

interface StorehouseLogger {
	val lgLivestyleLogger: LivestyleLogger
	val lgResonsible: StorehouseLoggable?
	val lgLogInfo: LoggableInfo
	val loggerTag
		get() = getTag(this.javaClass)
}
