/*
 * Turns lifecycle callbacks into calls on up to three optional lambdas, each skipped when null.
 * Each typed callback wraps its response and strategy in a ResponseListener case for
 * responseHandler. Success and error also send a flag and the payload to simpleResponseHandler.
 * Only the typed overloads from FoundationCall are overridden, so the BaseResponse overloads stay
 * BaseCall's no-ops.
 */
package at.torvaria.baselibrary.storehouse.call

import at.torvaria.baselibrary.storehouse.ResponseListener
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.strategy.Strategy

class Call<T>(
    var responseHandler: ((ResponseListener<T>) -> Unit)? = null,
    var userInfoHandler: ((Map<String?, Any?>) -> Unit)? = null,
    var simpleResponseHandler: ((Boolean, T?) -> Unit)? = null
) : FoundationCall<T>() {

    override fun loading(response: Response<out T>, strategy: Strategy<T>) {
        responseHandler?.invoke(ResponseListener.Loading(response, strategy))
    }

    override fun success(response: Response<out T>, strategy: Strategy<T>) {
        responseHandler?.invoke(ResponseListener.Success(response, strategy))
        // The simple handler sees true with the payload, which may be null.
        simpleResponseHandler?.invoke(true, response.data)
    }

    override fun error(response: Response<out T>, strategy: Strategy<T>) {
        responseHandler?.invoke(ResponseListener.Error(response, strategy))
        // On error the payload from response.data is still passed, alongside false.
        simpleResponseHandler?.invoke(false, response.data)
    }

    override fun isSetUserInfoHandler(state: Map<String?, Any?>) {
        userInfoHandler?.invoke(state)
    }
}
