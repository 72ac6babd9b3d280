package at.torvaria.baselibrary.oldcacheabletool

import androidx.lifecycle.MutableLiveData
import java.util.Date
import mu.KLogger
import mu.KotlinLogging

/**
 * All repositories can extend this class, if they want to use a cacheable data source.
 * The cacheable data source can use the following features:
 *
 * - Show offline data
 * - Check, if data is still valid
 * - Add info when the data is loaded from server
 * - if not available locally
 *
 * You can create a new repository like this:
 *
 * <pre>
 *   class DesignsNetworkRepository(override val loggerListener: CacheableLoggable? = null)
 *    : CacheableRepository() {
 *
 *    ...
 *
 * </pre>
 */
@Deprecated("This class is obsolete, please use Storehouse instead")
open class CacheableRepository(
  val maxCacheAgeInMs: Long = ONE_DAY_IN_MS
) {
  val logger: KLogger = KotlinLogging.logger {}

  /**
   * Only stagedLoading notifies this listener; the other loaders only log.
   */
  open val loggerListener: CacheableLoggable? = null

  // Max cache age requested by the latest loading call
  private var tempMaxCacheAgeInMs: Long = maxCacheAgeInMs

  /*
   * Data sources
   */

  sealed class CacheableMode {
    class ForceUpdateFromNetwork : CacheableMode()
    class TryUpdateFromNetwork(
      val maxCacheAgeInMs: Long = Long.MAX_VALUE
    ) : CacheableMode()
    class Regular(
      val maxCacheAgeInMs: Long = Long.MAX_VALUE
    ) : CacheableMode()
  }

  /**
   * Simple way to get data over te network, without local caching
   */
  fun <T> load(
    liveData: MutableLiveData<NetworkBoundData<T>>,
    loadFromNetwork: () -> NetworkBoundData<T>
  ): NetworkBoundData<T> {
    liveData.postValue(NetworkBoundData(networkStatus = LoadingStatus.LOADING))
    // This goes through the private wrapper, so a throwing lambda yields an ERROR result instead
    // of an exception.
    val networkResponse = loadFromNetwork(loadFromNetwork)
    liveData.postValue(networkResponse)

    return networkResponse
  }

  /**
   * Simple staged loading with local data & network
   * Load from local store firts, if data is stale try from netwok, otherwise go back to local store
   * @param forceUpdateFromNetwork ignore local cache, just refresh from network
   */
  protected fun <T> stagedLoading(
    loadFromDao: () -> NetworkBoundData<T>,
    loadFromNetwork: () -> NetworkBoundData<T>,
    loadCacheInfo: (() -> NetworkBoundData<String>)? = null,
    liveData: MutableLiveData<NetworkBoundData<T>>,
    forceUpdateFromNetwork: Boolean = false,
    maxCacheAgeInMs: Long = this.maxCacheAgeInMs
  ): NetworkBoundData<T> {
    tempMaxCacheAgeInMs = maxCacheAgeInMs
    var localData: NetworkBoundData<T>? = null

    liveData.postValue(NetworkBoundData(localCacheStatus = LoadingStatus.LOADING))

    // Try local load, if not forced to force update from network
    if (!forceUpdateFromNetwork) {
      try {
        localData = loadFromDao()
        // A date from loadCacheInfo wins over the data's own date; if both are null the cache
        // never counts as stale.
        val cacheDate = loadCacheInfo?.invoke()?.localCacheDate ?: localData.localCacheDate
        // Only FROM_LOCAL_CACHE data can end the call here; any other status falls through to the
        // network with localData kept as fallback.
        if (localData.dataStatus == DataStatus.FROM_LOCAL_CACHE)
          // First store local data, then it might be overriden by network data, or an error message (but keeping the to be stale data)
          if (cacheDate != null && isCacheStale(cacheDate, maxCacheAgeInMs)) {
            // Stale data is posted, not returned, so observers see it while the network loads.
            liveData.postValue(localData.copy(dataStatus = DataStatus.FROM_LOCAL_CACHE_BUT_STALE))
          } else {
            liveData.postValue(localData)
            return localData
          }
      } catch (e: Throwable) {
        logger.error(e) { "Error when loading data from local dao!" }
        // A failed local load still goes on to the network, with this ERROR result as fallback.
        localData = NetworkBoundData(dataStatus = DataStatus.NOT_AVAILABLE, localCacheStatus = LoadingStatus.ERROR)
        liveData.postValue(localData)
      }
    }

    try {
      val networkResponse = loadFromNetwork()

      when {
        // localData is null only under forceUpdateFromNetwork, so then the network error is posted
        // as is.
        networkResponse.networkStatus == LoadingStatus.ERROR && localData != null -> {
          // Error when loading from network, use local data instead, keeping the original network status message though
          localData = localData.copy(
            dataStatus =
            if (localData.dataStatus == DataStatus.LOCAL_CACHE_NOT_AVAILABLE)
              DataStatus.NOT_AVAILABLE
            else localData.dataStatus,
            networkMessage = networkResponse.networkMessage
          )
          liveData.postValue(localData)
          return localData
        }
        else -> {
          liveData.postValue(networkResponse)
          return networkResponse
        }
      }
    } catch (e: Throwable) {
      logger.error(e) { "Error when loading data from network!" }
      e.printStackTrace()
      loggerListener?.error(e)

      // Local data keeps its own statuses here; with no local data only networkStatus is ERROR.
      val errorPost =
        localData?.copy(
          dataStatus = if (localData.dataStatus == DataStatus.LOCAL_CACHE_NOT_AVAILABLE)
            DataStatus.NOT_AVAILABLE
          else localData.dataStatus

        ) ?: NetworkBoundData(networkStatus = LoadingStatus.ERROR)
      liveData.postValue(errorPost)
      return errorPost
    }
  }

  /**
   * Advanced staged loading with local data & network.
   */
  protected fun <T> advancedStagedLoading(
    loadFromDao: () -> NetworkBoundData<T>,
    loadFromNetwork: () -> NetworkBoundData<T>,
    loadCacheInfo: (() -> NetworkBoundData<String>)? = null,
    liveData: MutableLiveData<NetworkBoundData<T>>,
    action: String = "general",
    cacheableMode: CacheableMode = CacheableMode.Regular()
  ): NetworkBoundData<T> {

    // ForceUpdateFromNetwork skips the cache, TryUpdateFromNetwork uses it only after a network
    // error, and Regular prefers a fresh cache.
    when (cacheableMode) {
      is CacheableMode.ForceUpdateFromNetwork -> {
        liveData.postValue(NetworkBoundData(action = action, networkStatus = LoadingStatus.LOADING))

        // Don't try local load, only force update from network
        val networkResponse = loadFromNetwork(loadFromNetwork)
        networkResponse.action = action

        liveData.postValue(networkResponse)
        return networkResponse
      }
      is CacheableMode.TryUpdateFromNetwork -> {
        liveData.postValue(NetworkBoundData(action = action, networkStatus = LoadingStatus.LOADING))

        tempMaxCacheAgeInMs = cacheableMode.maxCacheAgeInMs

        // Just try to load the data from network
        val networkResponse = loadFromNetwork(loadFromNetwork)
        // Set after the wrapper, so its synthetic error result also carries the action.
        networkResponse.action = action

        // If network fails, try to load local data
        if (networkResponse.networkStatus == LoadingStatus.ERROR) {
          val localData = loadFromDao(loadFromDao)
          localData.action = action

          // When the cache gives nothing usable, the network error is returned rather than the
          // local placeholder.
          return if (localData.dataStatus == DataStatus.FROM_LOCAL_CACHE) {
            val cacheDate = loadCacheInfo?.invoke()?.localCacheDate ?: localData.localCacheDate
            // The default max age of Long.MAX_VALUE makes this check never true, so cached data is
            // never stale.
            if (cacheDate != null && isCacheStale(cacheDate, cacheableMode.maxCacheAgeInMs)) {
              // Local data set as datastatus stale (can be used concurrently)
              val staleData = localData.copy(dataStatus = DataStatus.FROM_LOCAL_CACHE_BUT_STALE)
              liveData.postValue(staleData)
              staleData
            } else {
              // Local data set as datastatus ok (can be used concurrently)
              liveData.postValue(localData)
              localData
            }
          } else {
            // Network data with error status (network failed)
            liveData.postValue(networkResponse)
            networkResponse
          }
        } else {
          // Network data with success status
          liveData.postValue(networkResponse)
          return networkResponse
        }
      }
      is CacheableMode.Regular -> {
        liveData.postValue(NetworkBoundData(action = action, localCacheStatus = LoadingStatus.LOADING))

        tempMaxCacheAgeInMs = cacheableMode.maxCacheAgeInMs

        // First try to load from local store
        var localData = loadFromDao(loadFromDao)
        localData.action = action

        if (localData.dataStatus == DataStatus.FROM_LOCAL_CACHE) {
          val cacheDate = loadCacheInfo?.invoke()?.localCacheDate ?: localData.localCacheDate
          // Stale data is not posted yet; it only surfaces if the network fails.
          if (cacheDate != null && isCacheStale(cacheDate, cacheableMode.maxCacheAgeInMs)) {
            // Mark local data as stale, it is only used if the network fails
            localData = localData.copy(dataStatus = DataStatus.FROM_LOCAL_CACHE_BUT_STALE)
          } else {
            // Local data set as datastatus ok (can be used concurrently, as long as we don't change the cached object ...)
            liveData.postValue(localData)
            return localData
          }
        }

        // Either no local data or local data stale, so try to load from network in any case
        val networkResponse = loadFromNetwork(loadFromNetwork)
        networkResponse.action = action

        // localData here is stale or unavailable, since fresh cache returned above;
        // LOCAL_CACHE_NOT_AVAILABLE is reported as NOT_AVAILABLE.
        return if (networkResponse.networkStatus == LoadingStatus.ERROR) {
          // network failed, so fall back to local data, but present it with network error
          val modifiedNetworkResponse = localData.copy(
            dataStatus =
            if (localData.dataStatus == DataStatus.LOCAL_CACHE_NOT_AVAILABLE) DataStatus.NOT_AVAILABLE else localData.dataStatus,
            networkMessage = networkResponse.networkMessage
          )
          liveData.postValue(modifiedNetworkResponse)
          modifiedNetworkResponse
        } else {
          // Network data with success status, use that
          liveData.postValue(networkResponse)
          networkResponse
        }
      }
    }
  }

  /**
   * Try to load from network, if server is not reachable, catch error
   */
  private fun <T> loadFromNetwork(loadFromNetwork: () -> NetworkBoundData<T>): NetworkBoundData<T> {
    // The call with an argument resolves to this wrapper, while loadFromNetwork() inside it
    // invokes the lambda.
    return try {
      loadFromNetwork()
    } catch (e: Throwable) {
      logger.error(e) { "Error when loading data from network!" }
      NetworkBoundData(networkStatus = LoadingStatus.ERROR, dataStatus = DataStatus.NOT_AVAILABLE)
    }
  }

  /**
   * Try to load from local cache, if local db is not currently available, catch error
   */
  private fun <T> loadFromDao(loadFromDao: () -> NetworkBoundData<T>): NetworkBoundData<T> {
    // Unlike stagedLoading, a dao failure maps to LOCAL_CACHE_NOT_AVAILABLE.
    return try {
      loadFromDao()
    } catch (e: Throwable) {
      logger.error(e) { "Error when loading data from local dao!" }
      NetworkBoundData(dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE, localCacheStatus = LoadingStatus.ERROR)
    }
  }

  /**
   * Returns true, if cache is old (relative to now, older than maxCacheAgeInMs of this repository)
   */
  fun isCacheStale(cacheDate: Date): Boolean {
    val now = Date()
    // The comparison is strict: with ONE_DAY_IN_MS, data exactly 86,400,000 ms old is still fresh.
    // A future cacheDate gives a negative age and is never stale.
    return (now.time - cacheDate.time) > maxCacheAgeInMs
  }

  /**
   * Returns true, if cache is old (relative to now, older than the given maxCacheAgeInMs)
   */
  fun isCacheStale(cacheDate: Date, maxCacheAgeInMs: Long): Boolean {
    val now = Date()
    return (now.time - cacheDate.time) > maxCacheAgeInMs
  }

  companion object {
    /**
     * 1000 * 60 * 60L = 3,600,000 ms; the L keeps the derived constants in Long.
     */
    const val ONE_HOURE_IN_MS = 1000 * 60 * 60L
    const val TWO_HOURS_IN_MS = ONE_HOURE_IN_MS * 2L
    const val HALD_DAY_IN_MS = ONE_HOURE_IN_MS * 12L
    const val ONE_DAY_IN_MS = ONE_HOURE_IN_MS * 24L
    const val TWO_DAYS_IN_MS = ONE_HOURE_IN_MS * 48L
    const val THREE_DAYS_IN_MS = ONE_HOURE_IN_MS * 72L
    const val ONE_WEEK_IN_MS = ONE_DAY_IN_MS * 7L
    const val TWO_WEEKS_IN_MS = ONE_WEEK_IN_MS * 2L
    /**
     * 28 days = 2,419,200,000 ms, beyond Int range.
     */
    const val ONE_MONTH_IN_MS = ONE_DAY_IN_MS * 28L
    /**
     * 31,556,952,000 ms is 365.2425 days.
     */
    const val ONE_YEAR = 31556952000L
    /**
     * With this max age isCacheStale can never return true.
     */
    const val FOREVER = Long.MAX_VALUE
    const val TEN_MIN_IN_MS = 1000 * 60 * 10L
  }
}
