/*
 * Serves one bookmark, identified by its hash link, through CacheableRepository's staged loading,
 * which combines the locally stored bookmark, a network request and a cache record kept per link.
 * The two public methods differ only in whether a network refresh is forced. Both delegate to the
 * private getBookmark, which passes stagedLoading three lambdas: one reads the stored bookmark,
 * one fetches and stores it, and one reads the cache info. Results come back both as the returned
 * NetworkBoundData and through the caller's MutableLiveData. A successful fetch replaces the
 * stored bookmark and records cache info under the CacheInfoKey key.
 */
package at.torvaria.viaclaudiaaugustaapp.repository

import androidx.lifecycle.MutableLiveData
import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.baselibrary.dao.model.Bookmark
import at.torvaria.baselibrary.oldcacheabletool.CacheableRepository
import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.baselibrary.oldcacheabletool.LoadingStatus
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.viaclaudiaaugustaapp.dao.ContwiseConfigurationDao
import mu.KLogging

class BookmarkRepository(
    val boomarkApi: BookmarkApiService,
    var cacheInfoDao: CacheInfoDao,
    var configurationDao: ContwiseConfigurationDao,
    var apiKey: String,
    var language: String,
    maxCacheAgeInMs: Long = Long.MAX_VALUE
) : CacheableRepository(maxCacheAgeInMs) {

    companion object : KLogging()

    /**
     * Passes forceUpdateFromNetwork = true, so the network is requested even when a cached copy
     * exists.
     */
    fun getNewBookmark(
        hashLink: String,
        liveData: MutableLiveData<NetworkBoundData<Bookmark>>
    ): NetworkBoundData<Bookmark> {
        return getBookmark(hashLink = hashLink, forceUpdateFromNetwork = true, liveData = liveData)
    }

    fun getBookmark(
        hashLink: String,
        liveData: MutableLiveData<NetworkBoundData<Bookmark>>
    ): NetworkBoundData<Bookmark> {
        return getBookmark(hashLink = hashLink, forceUpdateFromNetwork = false, liveData = liveData)
    }

    private fun getBookmark(
        hashLink: String,
        forceUpdateFromNetwork: Boolean = false,
        liveData: MutableLiveData<NetworkBoundData<Bookmark>>
    ): NetworkBoundData<Bookmark> {
        // Cache info is recorded per hash link, and a stored bookmark of another link is no cache
        // for this one.
        val cacheIdentifier = CacheInfoKey.BOOKMARK(hashLink)


        val networkBoundData =
            stagedLoading(
                loadFromDao = { -> configurationDao.loadBookmark().takeIf { it.data?.hashLink == hashLink }
                    ?: NetworkBoundData(dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE, localCacheStatus = LoadingStatus.ERROR) },
                loadFromNetwork = { ->
                    // call the API service and save bookmark in db
                    val networkResult = boomarkApi.loadBookmarks(
                        apiKey = apiKey,
                        hashLink = hashLink,
                        language = language
                    ).execute()
                    if (networkResult.isSuccessful && networkResult.body() != null && networkResult.body()!!.isNotEmpty()) {
                        val bookmark = networkResult.body()!!.first()

                        configurationDao.saveBookmark(bookmark!!)

                        // Runs only after saveBookmark returns, so cache info for this link is
                        // written after the bookmark has been saved.
                        cacheInfoDao.saveCacheInfo(cacheIdentifier)
                        NetworkBoundData.Factory.getAsFromServer(
                            data = bookmark
                        )
                    } else {
                        NetworkBoundData<Bookmark>(
                            networkStatus = LoadingStatus.ERROR
                        )
                    }
                },
                loadCacheInfo = { -> cacheInfoDao.getCacheInfo(cacheIdentifier) },
                liveData = liveData,
                forceUpdateFromNetwork = forceUpdateFromNetwork
            )


        return networkBoundData
    }


    class CacheInfoKey {
        companion object {
            /**
             * Builds the per-link cache key; for example, hash link "abc" gives "bookmark_abc".
             */
            fun BOOKMARK(hashLink: String): String {
                return "bookmark_$hashLink"
            }
        }
    }
}
