/*
 * Fills the handler properties of one Call created with the builder and returns that same instance
 * from build. Setters called after build therefore change a Call already handed out.
 */
package at.torvaria.baselibrary.storehouse.call

import at.torvaria.baselibrary.storehouse.ResponseListener

open class CallBuilder<T> {

	private var call = Call<T>()

	fun setResponseHandler(handler: (ResponseListener<T>) -> Unit): CallBuilder<T> {
		call.responseHandler = handler
		return this
	}

	/**
	 * Shares the setResponseHandler name with the overload above, so the lambda's two parameters
	 * select this one.
	 */
	fun setResponseHandler(handler: (isSuccess: Boolean, data: T?) -> Unit): CallBuilder<T> {
		call.simpleResponseHandler = handler
		return this
	}

	fun setUserInfoHandler(handler: (userInfo: Map<String?, Any?>) -> Unit): CallBuilder<T> {
		call.userInfoHandler = handler
		return this
	}

	fun build(): Call<T> {
		return call
	}
}
