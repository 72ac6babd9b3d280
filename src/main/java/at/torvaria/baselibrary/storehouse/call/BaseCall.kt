/*
 * Gives every Callable method an empty body, so subclasses override only what they need and any
 * callback left alone does nothing. All four methods take the untyped BaseResponse and
 * BaseStrategy.
 */
package at.torvaria.baselibrary.storehouse.call

import at.torvaria.baselibrary.storehouse.model.BaseResponse
import at.torvaria.baselibrary.storehouse.strategy.BaseStrategy

abstract class BaseCall: Callable {
    override fun loading(response: BaseResponse, strategy: BaseStrategy) {
        // Default implementation
    }

    override fun success(response: BaseResponse, strategy: BaseStrategy) {
        // Default implementation
    }

    override fun error(response: BaseResponse, strategy: BaseStrategy) {
        // Default implementation
    }

    override fun isSetUserInfoHandler(state: Map<String?, Any?>) {
        // Default implementation
    }
}
