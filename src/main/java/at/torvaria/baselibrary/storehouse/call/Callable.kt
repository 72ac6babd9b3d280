package at.torvaria.baselibrary.storehouse.call

import at.torvaria.baselibrary.storehouse.model.BaseResponse
import at.torvaria.baselibrary.storehouse.strategy.BaseStrategy

/**
 * Event callbacks for one task. Whoever runs the task decides when each is called.
 */
interface Callable {
	/**
	 * The state of the task is loading
	 */
	fun loading(response: BaseResponse, strategy: BaseStrategy)

	/**
	 * The task is "succesfull completed"
	 */
	fun success(response: BaseResponse, strategy: BaseStrategy)

	/**
	 * There where errors running the task
	 */
	fun error(response: BaseResponse, strategy: BaseStrategy)

	/**
	 * The application info changed
	 *
	 * @param state a map with state infos on their current state.
	 */
	fun isSetUserInfoHandler(state: Map<String?, Any?>)
}
