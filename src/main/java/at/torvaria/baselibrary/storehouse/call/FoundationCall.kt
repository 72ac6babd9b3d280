/*
 * Adds abstract loading, success and error overloads typed with Response and Strategy of T, which
 * concrete subclasses must implement. BaseCall's untyped versions remain inherited no-ops.
 */
package at.torvaria.baselibrary.storehouse.call

import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.strategy.Strategy

abstract class FoundationCall<T>: BaseCall() {
    
    abstract fun loading(response: Response<out T>, strategy: Strategy<T>)

    abstract fun success(response: Response<out T>, strategy: Strategy<T>)

    abstract fun error(response: Response<out T>, strategy: Strategy<T>)
}
