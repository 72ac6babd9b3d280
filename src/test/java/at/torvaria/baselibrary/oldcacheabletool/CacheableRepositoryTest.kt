/*
 * Drives CacheableRepository's staged loading with stub cache and network loaders, and checks
 * which source answers and what the live data shows. The Repository subclass fixes a 60 s cache
 * age and passes the cache date through a loader of its own. It posts into a single
 * MutableLiveData. stale is 120 s old: past 60 s, but within a 600 s override.
 */
package at.torvaria.baselibrary.oldcacheabletool

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class CacheableRepositoryTest {

    private class Repository : CacheableRepository(maxCacheAgeInMs = 60_000) {
        fun load(
            cache: () -> NetworkBoundData<String>,
            network: () -> NetworkBoundData<String>,
            cacheDate: Date?,
            force: Boolean = false,
            maxAge: Long = 60_000
        ) = stagedLoading(cache, network, { NetworkBoundData<String>(localCacheDate = cacheDate) }, liveData, force, maxAge)

        fun forceUpdate(network: () -> NetworkBoundData<String>) =
            advancedStagedLoading({ throw AssertionError("must not be called") }, network, null, liveData, "refresh", CacheableMode.ForceUpdateFromNetwork())

        /**
         * Declared after the functions but initialized at construction, so it exists before either
         * function can run.
         */
        val liveData = MutableLiveData<NetworkBoundData<String>>()
    }

    private val cached = { NetworkBoundData("cached", dataStatus = DataStatus.FROM_LOCAL_CACHE, localCacheStatus = LoadingStatus.SUCCESS) }
    private val noCache = { NetworkBoundData<String>(dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE, localCacheStatus = LoadingStatus.ERROR) }
    private val fromServer = { NetworkBoundData.getAsFromServer("server") }
    /**
     * Stands for a source the case must not reach, and it throws on any call.
     */
    private val notCalled: () -> NetworkBoundData<String> = { throw AssertionError("must not be called") }
    private val stale = Date(System.currentTimeMillis() - 120_000)

    /** What the observers see once the main thread has run. */
    private fun Repository.shown(): NetworkBoundData<String> {
        // Idling the main looper applies the updates queued for the live data before its value is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return liveData.value!!
    }

    @Test
    fun aFreshCacheIsTheAnswerAndTheNetworkIsNotAsked() {
        val repository = Repository()
        assertEquals("cached", repository.load(cached, notCalled, Date()).data)
        assertEquals(DataStatus.FROM_LOCAL_CACHE, repository.shown().dataStatus)
        // A longer age given for the call keeps a cache fresh that the repository's own would not.
        assertEquals("cached", repository.load(cached, fromServer, stale, maxAge = 600_000).data)
    }

    @Test
    fun aStaleCacheAsksTheNetworkAndTheNetworkWins() {
        val repository = Repository()
        val result = repository.load(cached, fromServer, stale)
        assertEquals("server", result.data)
        assertEquals(DataStatus.FROM_SERVER, result.dataStatus)
        assertEquals("server", repository.shown().data)
    }

    @Test
    fun aNetworkErrorFallsBackToTheCacheWithTheNetworksMessage() {
        val repository = Repository()
        // The network fails with message 42, so the cached data comes back carrying that message.
        val result = repository.load(cached, { NetworkBoundData(networkStatus = LoadingStatus.ERROR, networkMessage = 42) }, stale)
        assertEquals("cached", result.data)
        assertEquals(42, result.networkMessage)
        assertTrue(result.hasData())
    }

    @Test
    fun aNetworkFailureWithoutCacheEndsWithoutData() {
        val repository = Repository()
        // No cache and a throwing network give NOT_AVAILABLE and an error result rather than an
        // exception.
        val result = repository.load(noCache, { throw java.io.IOException("offline") }, null)
        assertEquals(DataStatus.NOT_AVAILABLE, result.dataStatus)
        assertFalse(result.hasData())
        assertTrue(result.isError())
    }

    @Test
    fun aForcedUpdateSkipsTheCacheAndPostsTheNetworksError() {
        val repository = Repository()
        // force skips even a cache dated now.
        assertEquals("server", repository.load(notCalled, fromServer, Date(), force = true).data)
        val error = repository.load(notCalled, { NetworkBoundData(networkStatus = LoadingStatus.ERROR) }, Date(), force = true)
        assertEquals(LoadingStatus.ERROR, error.networkStatus)
        assertFalse(error.hasData())
        // The action passed in comes back on both the result and the live data.
        assertEquals("refresh", repository.forceUpdate(fromServer).action)
        assertEquals("refresh", repository.shown().action)
    }
}
