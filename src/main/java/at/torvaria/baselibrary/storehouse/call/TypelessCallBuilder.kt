/*
 * Configures a single TypelessCall created with the builder and returns that same instance from
 * build. Later setter calls therefore change a call already returned. The simple handler has its
 * own setter name.
 */
package at.torvaria.baselibrary.storehouse.call

import at.torvaria.baselibrary.storehouse.ResponseBaseListener

open class TypelessCallBuilder {

	private var call = TypelessCall()

	fun setResponseHandler(handler: (ResponseBaseListener) -> Unit): TypelessCallBuilder {
		call.responseHandler = handler
		return this
	}

	fun setSimpleResponseHandler(handler: (isSuccess: Boolean) -> Unit): TypelessCallBuilder {
		call.simpleResponseHandler = handler
		return this
	}

	fun setUserInfoHandler(handler: (userInfo: Map<String?, Any?>) -> Unit): TypelessCallBuilder {
		call.userInfoHandler = handler
		return this
	}

	fun build(): TypelessCall {
		return call
	}
}
