package at.torvaria.viaclaudiaaugustaapp

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.DiscoverListActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.MainActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.ResourceContentActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.map.MapActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.setting.HtmlViewActivity
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stubserver.ContentServer

/**
 * Discover, highlights, content, imprint and privacy statement (J2, J3, J4, J8, J9) against the
 * content stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class DiscoverTest {
    private var server: ContentServer? = ContentServer()

    @Before
    fun startServer() {
        server!!.start()
        TestHost.application()
    }

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun startMain(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        generateSequence { shadowOf(TestHost.application()).nextStartedActivity }.count()
        return activity
    }

    private fun texts(activity: android.app.Activity) = TestHost.visibleTexts(activity.window.decorView)

    private fun nextStarted(): Intent? = generateSequence { shadowOf(TestHost.application()).nextStartedActivity }
        .firstOrNull { it.component != null || it.action == Intent.ACTION_VIEW }

    private fun RecyclerView.clickRow(text: String) {
        val row = (0 until childCount).map { getChildAt(it) }.first { text in TestHost.visibleTexts(it) }
        row.performClick()
    }

    @Test
    fun discoverShowsTheSeasonsMobileCategoriesAndOpensACategoryAndItsResources() {
        val main = startMain()
        val list = main.findViewById<ViewPager>(R.id.htab_viewpager).getChildAt(0).findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(TestHost.waitFor { "Roman culture" in TestHost.visibleTexts(list) })
        val categories = TestHost.visibleTexts(list)
        assertTrue("Winter on the road" in categories)
        assertFalse("Archive" in categories)
        assertFalse("Highlights" in categories)

        list.clickRow("Roman culture")
        val categoryIntent = nextStarted()!!
        assertEquals(DiscoverListActivity::class.java.name, categoryIntent.component!!.className)
        assertEquals(2L, categoryIntent.getLongExtra(IntentParameters.CatId.name, -1))

        val category = Robolectric.buildActivity(DiscoverListActivity::class.java, categoryIntent).setup().get()
        val resources = category.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(TestHost.waitFor { "Roman bridge" in TestHost.visibleTexts(resources) })
        assertTrue("Roman milestone" in TestHost.visibleTexts(resources))

        resources.clickRow("Roman bridge")
        val contentIntent = nextStarted()!!
        assertEquals(ResourceContentActivity::class.java.name, contentIntent.component!!.className)
        assertEquals(101L, contentIntent.getLongExtra(IntentParameters.ResId.name, -1))
        assertEquals(10L, contentIntent.getLongExtra(IntentParameters.ObjectTypeId.name, -1))
    }

    @Test
    fun withoutTheServerDiscoverShowsTheCacheOrElseItsErrorState() {
        server!!.stop()
        server = null
        val offline = startMain()
        val errorIcon = offline.findViewById<ViewPager>(R.id.htab_viewpager).getChildAt(0).findViewById<View>(R.id.ib_error_warning)
        assertTrue(TestHost.waitFor { errorIcon.isShown })

        server = ContentServer().start()
        val online = startMain()
        assertTrue(TestHost.waitFor { "Roman culture" in texts(online) })
        server!!.stop()
        server = null

        val cached = startMain()
        assertTrue(TestHost.waitFor { "Roman culture" in texts(cached) })
    }

    @Test
    fun highlightsShowTheResourcesOfTheHighlightsCategory() {
        val main = startMain()
        val pager = main.findViewById<ViewPager>(R.id.htab_viewpager)
        pager.currentItem = 1
        val highlights = pager.getChildAt(1).findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(TestHost.waitFor { "Fern pass" in TestHost.visibleTexts(highlights) })
        assertEquals(listOf("Roman milestone", "A milestone of the emperor Claudius.", "Fern pass", "The pass in winter."),
            TestHost.visibleTexts(highlights))
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun contentShowsHeaderMetadataGroupsLinkedTabAndOpensTheMap() {
        val intent = Intent(TestHost.application(), ResourceContentActivity::class.java)
            .putExtra(IntentParameters.ResId.name, 100L).putExtra(IntentParameters.ObjectTypeId.name, 10L)
        val content = Robolectric.buildActivity(ResourceContentActivity::class.java, intent).setup().get()
        val tabs = content.findViewById<TabLayout>(R.id.htab_tabs)
        assertTrue(TestHost.waitFor { "https://example.org/milestone" in texts(content) && tabs.isShown })

        assertEquals("Roman milestone", content.findViewById<CollapsingToolbarLayout>(R.id.htab_collapse_toolbar).title)
        val shown = texts(content)
        listOf("Description", "The stone marks the 23rd mile of the road.", "Contact", "Website", "Phone", "+43 5672 000",
            "Video", "Film", "Play video").forEach { assertTrue("$it in $shown", it in shown) }
        assertFalse("not shown" in shown)
        assertFalse("Staff only" in shown)
        assertEquals(2, tabs.tabCount)

        shadowOf(TestHost.application()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
        shadowOf(content).clickMenuItem(R.id.menu_main_setting2)
        val map = nextStarted()!!
        assertEquals(MapActivity::class.java.name, map.component!!.className)
        assertEquals(47.5696, map.getDoubleExtra(IntentParameters.MarkerLocationLat.name, 0.0), 1e-9)
        assertEquals(100L, map.getLongExtra(IntentParameters.ResId.name, -1))
    }

    @Test
    fun imprintShowsTheEnglishHtmlAndPrivacyOpensTheBrowser() {
        val main = startMain()
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        assertTrue(TestHost.waitFor { main.viewModel.aboutUs != null })
        main.onNavigationItemSelected(menu.findItem(R.id.nav_item_impressum))
        val imprint = nextStarted()!!
        assertEquals(HtmlViewActivity::class.java.name, imprint.component!!.className)
        val html = Robolectric.buildActivity(HtmlViewActivity::class.java, imprint).setup().get()
        assertTrue("Imprint" in texts(html).first())

        main.onNavigationItemSelected(menu.findItem(R.id.nav_item_data_privacy_statement))
        val browser = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.endsWith("Datenschutzerklaerung.pdf"))
    }
}
