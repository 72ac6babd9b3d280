/*
 * Wraps a possibly null value with separate loading states, string-resource messages, cache date
 * and extra JSON for two channels: the network and a local cache. The query methods and
 * errorMessage combine the two channels into one answer for callers. The factory functions build
 * results already marked as coming from the server or from the cache.
 */
package at.torvaria.baselibrary.oldcacheabletool

import androidx.annotation.StringRes
import java.util.Date

@Deprecated("NetworkBoundData is outdated, please use instead the response class of Storehouse")
data class NetworkBoundData<T>(
    val data: T? = null,
    var action : String = "general",
    val dataStatus: DataStatus = DataStatus.NOT_AVAILABLE,
    val networkStatus: LoadingStatus = LoadingStatus.IDLE,
    val localCacheStatus: LoadingStatus = LoadingStatus.IDLE,
    @StringRes val networkMessage: Int? = null,
    @StringRes val localCacheMessage: Int? = null,
    val localCacheDate: Date? = null,
    val localCacheAdditionalJson: String? = null
) {
    /**
     * Needs both a known source status and non-null data. Any other dataStatus gives false even
     * when data is set, and so does null data with a source status.
     */
    fun hasData(): Boolean {
        return ((dataStatus == DataStatus.FROM_LOCAL_CACHE_BUT_STALE
                || dataStatus == DataStatus.FROM_LOCAL_CACHE
                || dataStatus == DataStatus.FROM_SERVER)
                && data != null)
    }

    /**
     * Either channel being in LOADING is enough, so a cached result can still count as loading
     * while the network request runs.
     */
    fun isLoading(): Boolean {
        return (networkStatus == LoadingStatus.LOADING
                || localCacheStatus == LoadingStatus.LOADING)
    }

    /**
     * Either channel failing marks the whole result as an error, even if the other channel
     * succeeded.
     */
    fun isError(): Boolean {
        return (networkStatus == LoadingStatus.ERROR
                || localCacheStatus == LoadingStatus.ERROR)
    }

    @get:StringRes
    val errorMessage: Int?
        get() {
            // A message is returned only when exactly one channel has one. If both are set or both
            // are null, the result is null.
            if (networkMessage == null && localCacheMessage != null) {
                return localCacheMessage
            }
            return if (networkMessage != null && localCacheMessage == null) {
                networkMessage
            } else null
        }

    /**
     * Returns null without running block when data is null.
     */
    fun <R> withData(block: T.() -> R): R? {
        // Assign data to a val so that it gets smart cast.
        val data = data
        return data?.block()
    }

    companion object Factory {
        /**
         * Only the network status is set to SUCCESS; the local cache status stays IDLE.
         */
        fun <T> getAsFromServer(data: T): NetworkBoundData<T> {
            return NetworkBoundData(
                data = data,
                dataStatus = DataStatus.FROM_SERVER,
                networkStatus = LoadingStatus.SUCCESS
            )
        }

        /**
         * Marks the data as coming from the local cache; the network status stays IDLE.
         */
        fun <T> success(
            data: T,
            localCacheDate: Date? = null,
            localCacheAdditionalJson: String? = null
        ): NetworkBoundData<T> {
            return NetworkBoundData(
                data = data,
                dataStatus = DataStatus.FROM_LOCAL_CACHE,
                localCacheStatus = LoadingStatus.SUCCESS,
                localCacheDate = localCacheDate,
                localCacheAdditionalJson = localCacheAdditionalJson
            )
        }

        private fun <T> transform(data: T, sourceData: NetworkBoundData<*>): NetworkBoundData<T> {
            val localCacheDate = sourceData.localCacheDate
            val localCacheAdditionalJson = sourceData.localCacheAdditionalJson
            val dataStatus = sourceData.dataStatus
            val localCacheStatus = sourceData.localCacheStatus
            return NetworkBoundData(
                data = data,
                dataStatus = dataStatus,
                localCacheStatus = localCacheStatus,
                localCacheDate = localCacheDate,
                localCacheAdditionalJson = localCacheAdditionalJson
            )
        }
    }
}
