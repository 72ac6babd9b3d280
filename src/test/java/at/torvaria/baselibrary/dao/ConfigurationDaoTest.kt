package at.torvaria.baselibrary.dao

import at.torvaria.baselibrary.dao.util.ContwiseDatabaseHelper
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
        dao.saveConfiguration("settings", gson.toJson(Settings("map", listOf(3, 18))))

        assertEquals(Settings("map", listOf(3, 18)), dao.loadContent<Settings>("settings"))
        val data = dao.loadData<Settings>("settings")
        assertEquals(DataStatus.FROM_LOCAL_CACHE, data.dataStatus)
        assertEquals("map", data.data?.name)
    }

    @Test
    fun aMissingKeyIsAnErrorResultOrDaoEmptyException() {
        val dao = BaseConfigurationDao(database, gson)
        val data = dao.loadData<Settings>("nothing")
        assertEquals(LoadingStatus.ERROR, data.localCacheStatus)
        assertFalse(data.hasData())
        try {
            dao.loadContent<Settings>("nothing")
            throw AssertionError("loadContent of a missing key must throw")
        } catch (expected: DaoEmptyException) {
        }
    }

    @Test
    fun cacheInfoKeepsOneTimestampAndItsJsonPerKey() {
        val dao = CacheInfoDao(database, gson)
        val before = System.currentTimeMillis()
        dao.saveCacheInfo("resources", "{\"page\":1}")
        dao.saveCacheInfo("resources", "{\"page\":2}")

        val info = dao.getCacheInfo("resources")
        assertEquals("{\"page\":2}", info.data)
        assertEquals(DataStatus.FROM_LOCAL_CACHE, info.dataStatus)
        assertEquals(info.localCacheDate, dao.getCacheDate("resources"))
        assert(info.localCacheDate!!.time >= before)

        dao.deleteChacheInfo("resources")
        assertEquals(DataStatus.LOCAL_CACHE_NOT_AVAILABLE, dao.getCacheInfo("resources").dataStatus)
        assertNull(dao.getCacheInfo("resources").data)
    }
}
