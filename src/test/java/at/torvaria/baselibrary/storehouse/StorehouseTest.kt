/*
 * Exercises the Storehouse library under Robolectric by building each strategy through its
 * session's assembling builder. A call is attached whose response handler records every
 * ResponseListener event, the strategy is launched, and the main looper is pumped until a
 * non-Loading event arrives. Handlers are lambdas that return canned responses or throw, so each
 * case controls success, failure and staleness. One trace-level GlobalStorehouseLogger is shared
 * by all sessions; the logging case later reads it back from ShadowLog and lowers it to error.
 * Converters, the SimplyExecute path through the Storehouse singleton, and the App Center logger's
 * crash switch are checked on their own.
 */
package at.torvaria.baselibrary.storehouse

import android.app.Application
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import at.torvaria.baselibrary.R
import at.torvaria.baselibrary.storehouse.call.CallBuilder
import at.torvaria.baselibrary.storehouse.call.TypelessCallBuilder
import at.torvaria.baselibrary.storehouse.error.StorehouseError
import at.torvaria.baselibrary.storehouse.logger.AutoLogInfo
import at.torvaria.baselibrary.storehouse.logger.AzureGlobalStorehoueLogger
import at.torvaria.baselibrary.storehouse.logger.GlobalStorehouseLogger
import at.torvaria.baselibrary.storehouse.logger.LoggerLevel
import at.torvaria.baselibrary.storehouse.logger.event
import at.torvaria.baselibrary.storehouse.model.CacheResponse
import at.torvaria.baselibrary.storehouse.model.CacheResponseConverter
import at.torvaria.baselibrary.storehouse.model.DataStatus
import at.torvaria.baselibrary.storehouse.model.LoadingStatus
import at.torvaria.baselibrary.storehouse.model.LocalStorageResponse
import at.torvaria.baselibrary.storehouse.model.MultiResponse
import at.torvaria.baselibrary.storehouse.model.MultiResponseConverter
import at.torvaria.baselibrary.storehouse.model.NetworkResponse
import at.torvaria.baselibrary.storehouse.model.NetworkResponseConverter
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.model.ResponseType
import at.torvaria.baselibrary.storehouse.model.SimplyExecuteResponse
import at.torvaria.baselibrary.storehouse.session.LocalStorageSession
import at.torvaria.baselibrary.storehouse.session.MuliSession
import at.torvaria.baselibrary.storehouse.session.NetworkOrLocalStorageSession
import at.torvaria.baselibrary.storehouse.session.NetworkSession
import at.torvaria.baselibrary.storehouse.strategy.MultiErrorHandlingRoutine
import at.torvaria.baselibrary.storehouse.strategy.NetworkMode
import at.torvaria.baselibrary.storehouse.strategy.Strategy
import at.torvaria.baselibrary.storehouse.task.Task
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import java.time.Duration
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The Storehouse's five strategy kinds, run through its sessions, builders and calls. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StorehouseTest {
    /**
     * Robolectric's application, used as the Context for every session, for system service lookups
     * and for the Storehouse singleton.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Trace level means successes and free-text events are written as well as errors. The logging
     * case depends on this until it lowers the level at its end. JUnit creates a new instance for
     * each test, so every test starts with its own logger at trace.
     */
    private val logger = GlobalStorehouseLogger(context).apply { loggerLevel = LoggerLevel.trace }

    /** Runs the strategy as a caller does and gives the events its call received, in order. */
    private fun <T> Strategy<T>.events(setCall: (at.torvaria.baselibrary.storehouse.call.Call<T>) -> Unit): List<ResponseListener<T>> {
        // Every listener the handler receives is kept, including Loading, so callers can check
        // both the first event and the last one.
        val events = mutableListOf<ResponseListener<T>>()
        // The call is attached before launchExecute, so the handler is in place when the strategy
        // starts reporting. A lambda is taken so the one helper works for whichever strategy the
        // caller holds.
        setCall(CallBuilder<T>().setResponseHandler { listener: ResponseListener<T> -> events.add(listener) }.build())
        launchExecute()
        // At most 100 rounds. Each round idles the main looper for 20 ms of virtual time and
        // sleeps 10 ms of real time. Background work that posts back to the main thread therefore
        // gets about one second of wall clock and two seconds of looper time.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Returns at the first event that is not Loading; callers treat last() as the final
            // result.
            if (events.any { it !is ResponseListener.Loading }) return events
            Thread.sleep(10)
        }
        // When the rounds run out, the list is returned as it stands and may hold only Loading. A
        // caller's cast of last() then fails the test.
        return events
    }

    /**
     * The handler returns whatever load gives. The optional Task goes to the session, so two
     * strategies given the same task share its stored result.
     */
    private fun <T> network(task: Task<T>? = null, load: () -> NetworkResponse<out T>?) =
        NetworkSession(context, task, AutoLogInfo(), logger).assembling(object : StrategyHandler.Network<T> {
            override suspend fun loadFromNetwork(adapter: StorhouseAdapter<T>) = load()
        })

    /**
     * No Task is given here. load may throw, which the failure cases use to produce DAO errors.
     */
    private fun <T> local(load: () -> LocalStorageResponse<out T>?) =
        LocalStorageSession<T>(context, null, AutoLogInfo(), logger).assembling(object : StrategyHandler.LocalStorage<T> {
            override suspend fun loadFromDao(adapter: StorhouseAdapter<T>) = load()
        })

    @Test
    fun theNetworkStrategyLoadsThenServesItsFreshResultFromTheTaskAndReportsNoNetwork() {
        // One Task is shared by both network strategies below: the first one fills it, and the
        // second one must be answered from it.
        val task = Task<String>()
        var loads = 0
        // loads counts how often a network handler really runs. The data age is now and the cache
        // limit is 60 000 ms, so the result is well inside its allowed age.
        val first = network(task) { loads++; NetworkResponse("server", LoadingStatus.SUCCESS, dataAge = Date()) }
            .useCacheIsPossible(true).setMaxCacheAgeInMs(60_000).build()
        val events = first.events { first.setCallHandler(it) }
        // The handler first reports Loading and only then reports the result.
        assertTrue(events.first() is ResponseListener.Loading)
        assertEquals("server", (events.last() as ResponseListener.Success).response.data)
        // The network result is also stored in the shared task.
        assertEquals("server", task.value!!.data)
        val seen = mutableListOf<ResponseListener<String>?>()
        // The observer's owner is a fully set-up activity, so seen records what the task publishes
        // from here on.
        task.observe(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()) { seen.add(it) }

        // This handler would return "other", and it sets no maximum cache age. With caching
        // allowed, it is still answered from the task.
        val again = network(task) { loads++; NetworkResponse("other", LoadingStatus.SUCCESS) }.useCacheIsPossible(true).build()
        val cached = (again.events { again.setCallHandler(it) }.last() as ResponseListener.Success).response
        assertEquals(ResponseType.CACHE, cached.type())
        assertEquals("server", cached.data)
        // loads is still 1, so the second handler never ran.
        assertEquals(1, loads)
        // Deleting the task clears its value. The looper is idled so that any posted update is
        // delivered before the checks.
        task.delete()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(task.value)
        // The last event the observer saw is still the success, so deleting did not hand observers
        // a null or a non-success value.
        assertTrue(seen.last() is ResponseListener.Success)

        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // The active network's capabilities are replaced with an empty set, so code that checks
        // capabilities sees the device as offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        // No task is given, and the handler would succeed, yet the result is NoNetworkAccess. The
        // error therefore comes from the connectivity check, not from load.
        val offline = network<String> { NetworkResponse("server", LoadingStatus.SUCCESS) }.build()
        val error = (offline.events { offline.setCallHandler(it) }.last() as ResponseListener.Error).response
        assertEquals(StorehouseError.NoNetworkAccess, error.error)
        // The error carries a string resource id, not resolved text.
        assertEquals(R.string.generalNoNetworkErrorInfo, error.errorMessage)
    }

    @Test
    fun theLocalStorageStrategyMarksStaleDataAndTurnsAFailureIntoAnError() {
        // Date(0) makes the stored data decades older than the 1000 ms limit. The data is still
        // delivered, but marked STALE.
        val stale = local { LocalStorageResponse("stored", loadingStatus = LoadingStatus.SUCCESS, dataAge = Date(0)) }
            .setMaxCacheAgeInMs(1000).build()
        // The cast shows that a local strategy delivers a LocalStorageResponse, and its dataStatus
        // carries the staleness.
        val response = (stale.events { stale.setCallHandler(it) }.last() as ResponseListener.Success).response as LocalStorageResponse
        assertEquals(DataStatus.STALE, response.dataStatus)

        // A throwing DAO load is caught and reported as an Error event; it does not escape into
        // the test.
        val failing = local<String> { throw IllegalStateException("disk") }.build()
        val error = (failing.events { failing.setCallHandler(it) }.last() as ResponseListener.Error).response
        assertTrue(error.error is StorehouseError.LoadFromDaoFailed)
        // A DAO failure carries the general error message, unlike the no-network message in the
        // network case.
        assertEquals(R.string.generalErrorInfo, error.errorMessage)
    }

    @Test
    fun theNetworkOrLocalStrategyFollowsItsNetworkMode() {
        // The network side either succeeds with "server" or returns an error response. The local
        // side always returns "stored".
        fun strategy(mode: NetworkMode, networkFails: Boolean) =
            NetworkOrLocalStorageSession<String>(context, null, AutoLogInfo(), logger).assembling(object : StrategyHandler.NetworkOrLocalStorage<String> {
                override suspend fun loadFromNetwork(adapter: StorhouseAdapter<String>) =
                    if (networkFails) Response.errorByNetwork<String>(R.string.generalErrorInfo) else NetworkResponse("server", LoadingStatus.SUCCESS)

                override suspend fun loadFromDao(adapter: StorhouseAdapter<String>) = LocalStorageResponse("stored", loadingStatus = LoadingStatus.SUCCESS)
            }).setNetworkMode(mode).build()

        // Builds a fresh strategy for each combination of mode and failure and gives back its
        // final event.
        val data = { mode: NetworkMode, fails: Boolean -> strategy(mode, fails).let { s -> s.events { s.setCallHandler(it) }.last() } }
        // Normal mode answers from local storage even though the network would succeed.
        assertEquals("stored", (data(NetworkMode.Normal(), false) as ResponseListener.Success).response.data)
        // TryUpdateFromNetwork takes the network result when it succeeds.
        assertEquals("server", (data(NetworkMode.TryUpdateFromNetwork(), false) as ResponseListener.Success).response.data)
        // When the network returns an error, the same mode falls back to the stored data.
        assertEquals("stored", (data(NetworkMode.TryUpdateFromNetwork(), true) as ResponseListener.Success).response.data)
        // ForceUpdateFormNetwork has no fallback, so a network error reaches the caller as an
        // Error.
        assertTrue(data(NetworkMode.ForceUpdateFormNetwork(), true) is ResponseListener.Error)
    }

    @Test
    fun theMultiStrategyCombinesItsPartsAndStopsAtAnErrorWhenMeticulous() {
        // Combines a network part giving 1 with a local part that gives 2 or throws, and returns
        // the final event under the given error routine.
        fun multi(routine: MultiErrorHandlingRoutine, secondFails: Boolean): ResponseListener<String> {
            val session = MuliSession<String>(context, null, AutoLogInfo(), logger)
            val strategy = session.assembling(object : StrategyHandler.Multi<String> {
                // joinToString joins each part's data with a comma and a space. The expected
                // strings show that responseList yields parts in registration order and that a
                // skipped part prints as null.
                override suspend fun finishHandler(adapter: MultiAdapter<String>) =
                    MultiResponse(adapter.responseList.values.joinToString { it.data.toString() }, loadingStatus = LoadingStatus.SUCCESS)
            })
                .register(network<Int> { NetworkResponse(1, LoadingStatus.SUCCESS) }.build(), "first")
                .register(local<Int> { if (secondFails) throw IllegalStateException() else LocalStorageResponse(2, loadingStatus = LoadingStatus.SUCCESS) }.build(), "second")
                .setErrorHandlingRoutine(routine).build()
            return strategy.events { strategy.setCallHandler(it) }.last()
        }
        // When both parts succeed, Meticulous combines them into "1, 2".
        assertEquals("1, 2", (multi(MultiErrorHandlingRoutine.Meticulous(), false) as ResponseListener.Success).response.data)
        // Under Meticulous, one failing part turns the whole strategy into an Error.
        assertTrue(multi(MultiErrorHandlingRoutine.Meticulous(), true) is ResponseListener.Error)
        // SkipError still finishes. The failed part stays in the list with null data, which gives
        // "1, null".
        assertEquals("1, null", (multi(MultiErrorHandlingRoutine.SkipError(), true) as ResponseListener.Success).response.data)
    }

    @Test
    fun simplyExecuteRunsPlainWorkThroughTheStorehouse() {
        // The singleton is initialized before getInstance is called, and the shared logger is
        // installed as its overseer.
        Storehouse.initialize(context)
        Storehouse.getInstance().setOverseer(logger)
        var ran = false
        val results = mutableListOf<Boolean>()
        // A SimplyExecute strategy has no data type; loadData only records that it ran and reports
        // success.
        val strategy = Storehouse.getInstance().getSimplyExecute().assembling(object : StrategyHandler.SimplyExecute {
            override suspend fun loadData(adapter: StorhouseBaseAdapter): SimplyExecuteResponse? {
                ran = true
                return BaseResponseFactory.success()
            }
        }).build()
        // The simple handler receives a Boolean instead of listener events, and success arrives as
        // true.
        strategy.setCallHandler(TypelessCallBuilder().setSimpleResponseHandler { results.add(it) }.build())
        strategy.launchExecute()
        // Waits for at most 50 rounds of 20 ms looper time plus a 10 ms sleep. Once a result has
        // arrived, the remaining rounds do nothing.
        repeat(50) { if (results.isEmpty()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) } }
        assertTrue(ran)
        // Exactly one result, true, shows that the handler is called once.
        assertEquals(listOf(true), results)
    }

    @Test
    fun convertersKeepDataAndStatusAcrossResponseKinds() {
        // The source for the conversions: data, a message, and a fixed age 5 ms after the epoch.
        val network = NetworkResponse("a", LoadingStatus.SUCCESS, errorMessageString = "note", dataAge = Date(5))
        val cache: CacheResponse<String> = CacheResponseConverter.convert(network)
        // Conversion to a cache response keeps the data, the message text and the age.
        assertEquals(listOf("a", "note", Date(5)), listOf(cache.data, cache.errorMessageString, cache.dataAge))
        // MultiResponseConverter keeps the NETWORK type instead of relabelling it.
        assertEquals(ResponseType.NETWORK, MultiResponseConverter.convert(network).type())
        val stored = LocalStorageResponse("b", DataStatus.STALE, LoadingStatus.SUCCESS)
        // STALE from local storage survives conversion to a cache response.
        assertEquals(DataStatus.STALE, CacheResponseConverter.convert(stored).dataStatus)
        // transform swaps the data for 1, while the result still reports CACHE and STALE.
        val transformed = CacheResponseConverter.convert(stored).transform(1) as CacheResponse<Int>
        assertEquals(ResponseType.CACHE to DataStatus.STALE, transformed.type() to transformed.dataStatus)
        // Conversion from cache to network relabels the type as NETWORK.
        assertEquals(ResponseType.NETWORK, NetworkResponseConverter.convert(cache).type())
        // Converting a network response to network returns the very same object.
        assertTrue(NetworkResponseConverter.convert(network) === network)
    }

    @Test
    fun theLoggerWritesErrorsAtEitherLevelAndEventsAndSuccessesOnlyWhenTracing() {
        // Earlier log lines are cleared, so only this test's output is searched.
        ShadowLog.clear()
        val failing = local<String> { throw IllegalStateException("disk") }.build()
        failing.events { failing.setCallHandler(it) }
        // event writes a free-text line through the strategy's logger.
        failing.event("checked")
        // The DAO failure is logged at ERROR under the SHLogger tag and includes the exception
        // message.
        assertTrue(ShadowLog.getLogsForTag("SHLogger").any { it.type == android.util.Log.ERROR && "disk" in it.msg })
        assertTrue(ShadowLog.getLogsForTag("SHLogger").any { "checked" in it.msg })
        // The debuggable flag is set before the second load, whose SUCCESS line is then expected
        // at INFO.
        context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val loading = local { LocalStorageResponse("stored", loadingStatus = LoadingStatus.SUCCESS) }.build()
        loading.events { loading.setCallHandler(it) }
        assertTrue(ShadowLog.getLogsForTag("SHLogger").any { it.type == android.util.Log.INFO && "SUCCESS" in it.msg })

        ShadowLog.clear()
        // At error level, free-text events are no longer written, so the "quiet" line must not
        // appear.
        logger.loggerLevel = LoggerLevel.error
        failing.event("quiet")
        assertNull(ShadowLog.getLogsForTag("SHLogger").firstOrNull { "quiet" in it.msg })
    }

    @Test
    fun crashReportsAreSwitchedApartFromAnalytics() {
        // App Center sends its logs to this machine, where nothing answers.
        AppCenter.setLogUrl("http://127.0.0.1:9")
        val azure = AzureGlobalStorehoueLogger("00000000-0000-0000-0000-000000000000", context)
        // Disabling crash reports must turn Crashes off while Analytics stays on. Each get blocks
        // until App Center settles the future.
        azure.crashRreportsEnable = false
        assertFalse(Crashes.isEnabled().get())
        assertTrue(Analytics.isEnabled().get())
    }
}

/**
 * Exposes BaseResponse.fromSimplyExecute so the SimplyExecute handler can return a success
 * response.
 */
private object BaseResponseFactory {
    fun success() = at.torvaria.baselibrary.storehouse.model.BaseResponse.fromSimplyExecute()
}
