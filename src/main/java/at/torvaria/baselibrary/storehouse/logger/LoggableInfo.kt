/*
 * Location data read by the formatters: file, function, optional message.
 */
package at.torvaria.baselibrary.storehouse.logger

interface LoggableInfo {
	var file: String
	var `function`: String
	var message: String?
}
