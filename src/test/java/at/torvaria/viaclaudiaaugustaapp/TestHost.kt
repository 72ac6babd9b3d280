/*
 * Shared setup for the Robolectric tests: TestHost creates the application on first use and gives
 * helpers to wait for asynchronous work and to read the text on screen. WithContentServer starts
 * the content server and then the application before each test, and stops the server after it. The
 * order matters, because the application must not exist before its singletons are reset and the
 * server is up.
 */
package at.torvaria.viaclaudiaaugustaapp

import android.content.SharedPreferences
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import at.torvaria.mapboxlibrary.DynamicSvgIconManager
import at.torvaria.viaclaudiaaugustaapp.dao.util.DatabaseHelper
import com.facebook.soloader.SoLoader
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ContentServer

/**
 * The host's part of a start: Robolectric creates the manifest's Application. A device gives the
 * app a folder of native libraries, which Fresco's SoLoader reads; Robolectric gives none, so
 * SoLoader runs in its test mode. Test classes that use this are marked @LazyApplication(ON), so
 * that nothing creates the Application before. Each test is a new process of the app, so the
 * process-wide database helper and SVG icon manager start anew.
 */
object TestHost {
    fun application(): ContwiseApplication {
        SoLoader.setInTestMode()
        // Null means this test has not created the application yet, so the old singletons are
        // cleared before getApplication builds it.
        if (RuntimeEnvironment.application == null) {
            // The first null is the receiver, which a static field ignores, and the second clears
            // the field.
            DatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            DynamicSvgIconManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        return RuntimeEnvironment.getApplication() as ContwiseApplication
    }

    /**
     * Lets the app's background work and the main thread run until [done] holds; false when it
     * does not within [seconds].
     */
    fun waitFor(seconds: Int = 10, done: () -> Boolean): Boolean {
        // Each round runs 50 ms of main looper time and sleeps 50 ms, so the default of 10 seconds
        // gives 200 rounds.
        repeat(seconds * 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(50)
        }
        // The last check comes after the final sleep, so work that finished during it still
        // counts.
        return done()
    }

    /** The texts a person sees in [view]: those of its shown text views. */
    fun visibleTexts(view: View): List<String> = when {
        // `isShown` is false when the view or any of its ancestors is not visible, so hidden
        // subtrees add nothing.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}

/** A test of the app against the content stand-in, which answers from before the app starts until the test ends. */
abstract class WithContentServer {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    protected val server = ContentServer()
    protected val preferences: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(TestHost.application())

    @Before
    fun startServerAndApp() {
        server.start()
        TestHost.application()
    }

    @After
    fun stopServer() = server.stop()
}
