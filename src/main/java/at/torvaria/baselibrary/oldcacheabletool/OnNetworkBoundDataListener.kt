/*
 * Callbacks for the loading, error and success states of a NetworkBoundData; the empty defaults
 * let implementers override only what they need.
 */
package at.torvaria.baselibrary.oldcacheabletool

interface OnNetworkBoundDataListener<L> {
    fun onLoading(networkBoundData: NetworkBoundData<out L>) {

    }

    fun onError(networkBoundData: NetworkBoundData<out L>) {

    }

    fun onSuccess(
        data: L,
        networkBoundData: NetworkBoundData<out L>
    ) {

    }
}
