/*
 * Models the failures of storehouse loading as a closed set of cases. Each case wraps its causing
 * Throwable, except NoNetworkAccess, which carries none. asException turns any case into a plain
 * Exception with a readable message.
 */
package at.torvaria.baselibrary.storehouse.error

sealed class StorehouseError {

    data class LoadFromNetworkFailed(val throwable: Throwable): StorehouseError()
    data class LoadFromDaoFailed(val throwable: Throwable) : StorehouseError()
    data class LoadFromMultiFailed(val throwable: Throwable) : StorehouseError()
    data class LoadBySimpleExecute(val throwable: Throwable) : StorehouseError()
    data class ConvertFailed(val throwable: Throwable) : StorehouseError()
    data class GeneralFailed(val throwable: Throwable) : StorehouseError()
    data class NetworkFailed(val throwable: Throwable) : StorehouseError()
    data class Fatal(val throwable: Throwable) : StorehouseError()
    /**
     * A single shared object with no throwable, so all occurrences are the same instance.
     */
    object NoNetworkAccess : StorehouseError()

    /**
     * The when covers every sealed subclass, so adding a case will not compile until it gets a
     * branch here. For example, GeneralFailed(IllegalStateException("x")) yields the message
     * "General Error: java.lang.IllegalStateException: x".
     */
    fun asException() = when(this) {
        is NoNetworkAccess -> Exception("No network access")
        is LoadFromNetworkFailed -> Exception("Load from network with error: $throwable")
        is LoadFromDaoFailed -> Exception("Load from localstorage with error: $throwable")
        is LoadFromMultiFailed -> Exception("Faild in muli closure: $throwable")
        is LoadBySimpleExecute -> Exception("Faild in simplyexecute closure: $throwable")
        is ConvertFailed-> Exception("Convert value with error: $throwable")
        is GeneralFailed-> Exception("General Error: $throwable")
        is NetworkFailed-> Exception("Network Failed value with error: $throwable")
        is Fatal-> Exception("Fatal Errol: $throwable")
    }
}
