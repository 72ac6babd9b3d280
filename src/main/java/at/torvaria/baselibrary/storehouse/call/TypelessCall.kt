/*
 * Untyped counterpart of Call that overrides the BaseResponse and BaseStrategy methods directly.
 * Loading reaches only responseHandler, wrapped as ResponseBaseListener.Loading. Success and error
 * reach responseHandler with the matching case, then simpleResponseHandler with true or false and
 * no payload. User info goes to userInfoHandler, and a null handler makes its call a no-op.
 */
package at.torvaria.baselibrary.storehouse.call

import at.torvaria.baselibrary.storehouse.ResponseBaseListener
import at.torvaria.baselibrary.storehouse.model.BaseResponse
import at.torvaria.baselibrary.storehouse.strategy.BaseStrategy

class TypelessCall(
	var responseHandler: ((ResponseBaseListener) -> Unit)? = null,
	var userInfoHandler: ((Map<String?, Any?>) -> Unit)? = null,
	var simpleResponseHandler: ((Boolean) -> Unit)? = null
) : TypelessFoundationCall() {

	override fun loading(response: BaseResponse, strategy: BaseStrategy) {
		this.responseHandler?.invoke(ResponseBaseListener.Loading(response, strategy))
	}

	override fun success(response: BaseResponse, strategy: BaseStrategy) {
		this.responseHandler?.invoke(ResponseBaseListener.Success(response, strategy))
		this.simpleResponseHandler?.invoke(true)
	}

	override fun error(response: BaseResponse, strategy: BaseStrategy) {
		this.responseHandler?.invoke(ResponseBaseListener.Error(response, strategy))
		this.simpleResponseHandler?.invoke(false)
	}

	override fun isSetUserInfoHandler(state: Map<String?, Any?>) {
		this.userInfoHandler?.invoke(state)
	}
}
