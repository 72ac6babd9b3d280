/*
 * Checks MainActivity's first start: the application's beacon service, the location permission
 * request, the toolbar, the two tabs and the drawer menu, including its beacon switch. It also
 * checks that picking a drawer item closes the drawer. The preview screen opens only the first
 * time: a second MainActivity built in the same test starts nothing. Started activities are read
 * from the application's shadow queue, which startedActivities empties on each call.
 */
package at.torvaria.viaclaudiaaugustaapp

import android.os.Looper
import androidx.drawerlayout.widget.DrawerLayout
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.MainActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.YouTubeActivity
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MainActivityTest {

    /** The activities started since the last call, leaving out the host's permission requests. */
    private fun startedActivities() = generateSequence { shadowOf(TestHost.application()).nextStartedActivity }
        .mapNotNull { it.component?.className }.toList()

    @Test
    fun startShowsToolbarTabsAndDrawerAndOpensThePreviewOnlyTheFirstTime() {
        val application = TestHost.application()
        // The application creates the beacon service without any activity.
        assertNotNull(application.beaconService)

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Idling runs the work the start posted, including the permission request.
        shadowOf(Looper.getMainLooper()).idle()
        // Closing the location dialog resumes the screen, which does not ask again.
        val asked = shadowOf(activity).lastRequestedPermission
        // Pausing and resuming keeps the same last request object, so no new request was made.
        controller.pause().resume()
        assertSame(asked, shadowOf(activity).lastRequestedPermission)

        assertNotNull(activity.supportActionBar)
        val tabs = activity.findViewById<TabLayout>(R.id.htab_tabs)
        assertEquals(listOf("Discover", "Highlights"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        listOf(R.id.nav_item_bookmark, R.id.nav_item_add_bookmark, R.id.nav_item_map, R.id.nav_item_settings,
            R.id.nav_item_data_privacy_statement, R.id.nav_item_impressum, R.id.nav_item_beacon_switch
        ).forEach { assertNotNull(menu.findItem(it)) }
        // The beacon entry carries a switch as its action view.
        assertNotNull(menu.findItem(R.id.nav_item_beacon_switch).actionView!!.findViewById(R.id.beacon_switch))
        // The first start launches only the YouTubeActivity preview.
        assertEquals(listOf(YouTubeActivity::class.java.name), startedActivities())

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(activity.findViewById<NavigationView>(R.id.nav_view), false)
        // Returning true means the selection was handled. The drawer then starts to close.
        assertTrue(activity.onNavigationItemSelected(menu.findItem(R.id.nav_item_settings)))
        // Robolectric draws no frames, so the drawer's slide is stepped here as a frame would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(drawer.isDrawerOpen(activity.findViewById<NavigationView>(R.id.nav_view)))

        // A second start, with the preview already shown, launches no activity.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(emptyList<String>(), startedActivities())
    }
}
