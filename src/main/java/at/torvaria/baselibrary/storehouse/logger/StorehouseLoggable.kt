/*
 * The sink contract with four callbacks. Each one receives the calling StorehouseLogger, and
 * GlobalStorehouseLogger reads its location, tag and event trail from it.
 */
package at.torvaria.baselibrary.storehouse.logger

import at.torvaria.baselibrary.storehouse.model.BaseResponse

interface StorehouseLoggable {
	fun debug(storehouseLogger: StorehouseLogger, message: String)
	fun error(storehouseLogger: StorehouseLogger, response: BaseResponse)
	fun event(storehouseLogger: StorehouseLogger, msg: String, tr: Throwable?, tag: String?)
	fun success(storehouseLogger: StorehouseLogger, response: BaseResponse)
}
