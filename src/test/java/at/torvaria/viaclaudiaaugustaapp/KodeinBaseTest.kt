/*
 * Checks the library's Kodein base activity and fragment. The activity acts as a coroutine scope:
 * work launched in it runs on the main looper, and the scope is cancelled when the activity is
 * destroyed. On the fragment, getViewAsync holds a callback until the view exists, calls it at
 * once if the view already exists, and calls each callback only once.
 */
package at.torvaria.viaclaudiaaugustaapp

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinSupportActivity
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinSupportFragment
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** The library's Kodein base screens (L7), which need the app's Kodein container. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class KodeinBaseTest {

    /**
     * A minimal fragment with a plain View, so getViewAsync can be tested without any layout.
     */
    class Screen : BaseLKodeinSupportFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = View(inflater.context)
    }

    @Test
    fun theActivitysScopeRunsOnTheMainThreadUntilDestroyedAndTheFragmentHandsOnItsView() {
        TestHost.application()
        val controller = Robolectric.buildActivity(BaseLKodeinSupportActivity::class.java).setup()
        val activity = controller.get()
        var thread: Thread? = null
        // Launched work does not run until the main looper is idled. The thread it records is then
        // compared with the main thread.
        activity.launch { thread = Thread.currentThread() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper().thread, thread)
        controller.destroy()
        // Destroying the activity cancels its scope.
        assertFalse(activity.isActive)

        val host = Robolectric.buildActivity(BaseLKodeinSupportActivity::class.java).setup().get()
        val screen = Screen()
        val views = mutableListOf<View>()
        // This callback is registered before the fragment is added, so it is held until commitNow
        // creates the view.
        screen.getViewAsync { views.add(it) }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        // Registered after the view exists, this callback runs immediately.
        screen.getViewAsync { views.add(it) }
        assertEquals(listOf(screen.view, screen.view), views)
        assertTrue(views.first() === screen.requireView())
        // A new view, as after the back stack, calls no earlier callback again.
        host.supportFragmentManager.beginTransaction().detach(screen).commitNow()
        host.supportFragmentManager.beginTransaction().attach(screen).commitNow()
        // Detaching and attaching creates a new view, yet neither earlier callback runs a second
        // time.
        assertEquals(2, views.size)
    }
}
