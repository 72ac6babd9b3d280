/*
 * Exercises the DAOs over a test database and shared preferences. It checks typed configuration
 * loads, and the error results and exceptions for missing keys. It also runs image save, lookup,
 * update and delete through BFImageRepository's strategies, and checks cache info records.
 * Strategy results come back through a call handler and are awaited with TestHost.waitFor.
 */
package at.torvaria.baselibrary.dao

import at.torvaria.baselibrary.dao.model.image.BFImage
import at.torvaria.baselibrary.dao.util.ContwiseDatabaseHelper
import at.torvaria.baselibrary.repository.BFImageRepository
import at.torvaria.baselibrary.storehouse.Storehouse
import at.torvaria.baselibrary.storehouse.call.CallBuilder
import at.torvaria.baselibrary.storehouse.strategy.LocalStorageStrategy
import at.torvaria.baselibrary.storehouse.strategy.Strategy
import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.baselibrary.oldcacheabletool.LoadingStatus
import at.torvaria.viaclaudiaaugustaapp.TestHost
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ConfigurationDaoTest {
    private val database = ContwiseDatabaseHelper(TestHost.application(), "configuration-test")
    private val gson = Gson()

    data class Settings(val name: String, val zoom: List<Int>)

    @Test
    fun configurationSavedUnderAKeyComesBackTypedAndReplacesTheOldOne() {
        val dao = BaseConfigurationDao(database, gson)
        dao.saveConfiguration("settings", gson.toJson(Settings("old", listOf(1))))
        // The second save under the same key replaces the first, so only map comes back.
        dao.saveConfiguration("settings", gson.toJson(Settings("map", listOf(3, 18))))

        // loadContent returns the parsed value, and loadData wraps that value with a local cache
        // status.
        assertEquals(Settings("map", listOf(3, 18)), dao.loadContent<Settings>("settings"))
        val data = dao.loadData<Settings>("settings")
        assertEquals(DataStatus.FROM_LOCAL_CACHE, data.dataStatus)
        assertEquals("map", data.data?.name)
    }

    @Test
    fun aMissingKeyIsAnErrorResultOrDaoEmptyException() {
        val dao = BaseConfigurationDao(database, gson)
        val data = dao.loadData<Settings>("nothing")
        // loadData reports a missing key as an error result, while loadContent throws
        // DaoEmptyException.
        assertEquals(LoadingStatus.ERROR, data.localCacheStatus)
        assertFalse(data.hasData())
        try {
            dao.loadContent<Settings>("nothing")
            // This sits inside the try, but the catch takes only DaoEmptyException, so this
            // AssertionError still fails the test.
            throw AssertionError("loadContent of a missing key must throw")
        } catch (expected: DaoEmptyException) {
        }
    }

    @Test
    fun preferencesKeepATypedValueUnderAKeyAndAMissingOneIsAnError() {
        // Mode 0 is MODE_PRIVATE.
        val preferences = TestHost.application().getSharedPreferences("configuration-test", 0)
        val dao = BaseSharedPreferencesDao(preferences, gson)
        dao.saveConfiguration("settings", gson.toJson(Settings("map", listOf(3))))
        assertEquals(Settings("map", listOf(3)), dao.loadData<Settings>("settings").data)
        // A save with only the key leaves nothing loadable under it.
        dao.saveConfiguration("settings")
        assertEquals(LoadingStatus.ERROR, dao.loadData<Settings>("settings").localCacheStatus)
    }

    @Test
    fun imagesAreSavedFoundUpdatedAndDeletedThroughTheRepository() {
        // Initialized before any strategy is launched.
        Storehouse.initialize(TestHost.application())
        val repository = BFImageRepository(BFImageDao(database))
        // Gives the strategy a handler that keeps data only on success, launches it and waits with
        // TestHost.waitFor(5) for a non-null result. A failure or a null answer therefore ends as
        // null once the wait is over.
        fun <T> Strategy<T>.result(): T? {
            var data: T? = null
            setCall(this) { data = it }
            launchExecute()
            TestHost.waitFor(5) { data != null }
            return data
        }
        // Ten thousand bytes in a repeating pattern, so a large blob must come back intact.
        val large = ByteArray(10_000) { (it % 251).toByte() }
        val ids = repository.saveOrUpdateBFImage(listOf(BFImage(image = large), BFImage(image = byteArrayOf(1, 2, 3)))).result()!!
        assertEquals(2, ids.size)

        val all = repository.findAllBFImages().result()!!
        // Sorting by id relies on ids rising in save order, which lines the images up with the
        // saved list.
        assertEquals(listOf(large.toList(), listOf<Byte>(1, 2, 3)), all.sortedBy { it.id }.map { it.image.toList() })

        // A BFImage with an existing id updates that row instead of adding a new one.
        repository.saveOrUpdateBFImage(listOf(BFImage(ids[1], byteArrayOf(9)))).result()
        assertEquals(listOf<Byte>(9), repository.findBFImagesByIds(listOf(ids[1])).result()!!.single().image.toList())

        // deleteBFImage answers with the ids it deleted.
        assertEquals(listOf(ids[0]), repository.deleteBFImage(listOf(ids[0])).result())
        assertEquals(listOf(ids[1]), repository.findAllBFImages().result()!!.map { it.id })
    }

    @Test
    fun cacheInfoKeepsOneTimestampAndItsJsonPerKey() {
        val dao = CacheInfoDao(database, gson)
        val before = System.currentTimeMillis()
        // Two saves under one key: the later json and a fresh timestamp replace the first.
        dao.saveCacheInfo("resources", "{\"page\":1}")
        dao.saveCacheInfo("resources", "{\"page\":2}")

        val info = dao.getCacheInfo("resources")
        assertEquals("{\"page\":2}", info.data)
        assertEquals(DataStatus.FROM_LOCAL_CACHE, info.dataStatus)
        // getCacheDate gives the same timestamp that getCacheInfo carries.
        assertEquals(info.localCacheDate, dao.getCacheDate("resources"))
        assert(info.localCacheDate!!.time >= before)

        dao.deleteChacheInfo("resources")
        // After deletion the key reads as not available and has no data.
        assertEquals(DataStatus.LOCAL_CACHE_NOT_AVAILABLE, dao.getCacheInfo("resources").dataStatus)
        assertNull(dao.getCacheInfo("resources").data)
    }

    /**
     * The cast means this serves only repositories that hand out a LocalStorageStrategy; other
     * kinds throw ClassCastException.
     */
    private fun <T> setCall(strategy: Strategy<T>, onData: (T?) -> Unit) {
        (strategy as LocalStorageStrategy<T>).setCallHandler(CallBuilder<T>().setResponseHandler { success: Boolean, data: T? -> if (success) onData(data) }.build())
    }
}
