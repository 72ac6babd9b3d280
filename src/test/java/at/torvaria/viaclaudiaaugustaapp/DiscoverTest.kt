/*
 * Drives the discover, highlights, content, imprint and privacy screens in Robolectric against a
 * local ContentServer. Each test starts the server in @Before. startMain builds MainActivity and
 * drains the started-activity queue, so nextStarted afterwards sees only intents caused by the
 * test. Asynchronous loads are awaited by polling with TestHost.waitFor. The offline test stops
 * the server and sets the field to null, and the safe call in @After then skips it.
 */
package at.torvaria.viaclaudiaaugustaapp

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.baselibrary.dao.model.ObjectType
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.dao.util.GsonFactory
import at.torvaria.baselibrary.dao.util.GsonModel
import at.torvaria.baselibrary.view.adapter.DirectoryViewAdapter
import at.torvaria.baselibrary.view.model.SimpleCategory
import at.torvaria.viaclaudiaaugustaapp.dao.ContwiseConfigurationDao
import at.torvaria.viaclaudiaaugustaapp.dao.util.DatabaseHelper
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import at.torvaria.viaclaudiaaugustaapp.view.MetadataAdapter
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.DiscoverDirectoryHandler
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.DiscoverViewModel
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
import org.junit.Assert.assertNotNull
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
import com.github.salomonbrys.kotson.fromJson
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
        // Creates the application before any activity is built, so each screen finds it in place.
        TestHost.application()
    }

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun startMain(): MainActivity {
        // setup() carries the activity through to resumed. count() forces the sequence, which ends
        // when nextStartedActivity returns null, and so empties the queue of everything the start
        // launched.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        generateSequence { shadowOf(TestHost.application()).nextStartedActivity }.count()
        return activity
    }

    private fun texts(activity: android.app.Activity) = TestHost.visibleTexts(activity.window.decorView)

    /**
     * Skips started intents that have neither a component nor the ACTION_VIEW action, and returns
     * null once the queue is empty.
     */
    private fun nextStarted(): Intent? = generateSequence { shadowOf(TestHost.application()).nextStartedActivity }
        .firstOrNull { it.component != null || it.action == Intent.ACTION_VIEW }

    private fun RecyclerView.clickRow(text: String) {
        // Only attached children are searched, so the row must already be laid out. first throws
        // if no row shows the text.
        val row = (0 until childCount).map { getChildAt(it) }.first { text in TestHost.visibleTexts(it) }
        row.performClick()
    }

    @Test
    fun discoverShowsTheSeasonsMobileCategoriesAndOpensACategoryAndItsResources() {
        val main = startMain()
        // Page 0 of the pager holds the discover category list.
        val list = main.findViewById<ViewPager>(R.id.htab_viewpager).getChildAt(0).findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(TestHost.waitFor { "Roman culture" in TestHost.visibleTexts(list) })
        val categories = TestHost.visibleTexts(list)
        // The mobile and season filters keep "Winter on the road" but leave out "Archive" and
        // "Highlights".
        assertTrue("Winter on the road" in categories)
        assertFalse("Archive" in categories)
        assertFalse("Highlights" in categories)

        list.clickRow("Roman culture")
        val categoryIntent = nextStarted()!!
        assertEquals(DiscoverListActivity::class.java.name, categoryIntent.component!!.className)
        // -1 as the default makes a missing extra fail instead of matching.
        assertEquals(2L, categoryIntent.getLongExtra(IntentParameters.CatId.name, -1))

        val category = Robolectric.buildActivity(DiscoverListActivity::class.java, categoryIntent).setup().get()
        val resources = category.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(TestHost.waitFor { "Roman bridge" in TestHost.visibleTexts(resources) })
        assertTrue("Roman milestone" in TestHost.visibleTexts(resources))

        resources.clickRow("Roman bridge")
        val contentIntent = nextStarted()!!
        assertEquals(ResourceContentActivity::class.java.name, contentIntent.component!!.className)
        assertEquals(101L, contentIntent.getLongExtra(IntentParameters.ResId.name, -1))
        // The object type id travels along with the resource id so the content screen can load the
        // type's metadata.
        assertEquals(10L, contentIntent.getLongExtra(IntentParameters.ObjectTypeId.name, -1))

        // A row reused for a category without a teaser shows no teaser.
        val reused = (0 until list.childCount).map { list.getChildAt(it) }.first { "Roman culture" in TestHost.visibleTexts(it) }
        // The first bind fills the reused row with a teaser. The second bind, whose teaser is
        // null, must clear it again.
        DiscoverDirectoryHandler(main).onBind(list.adapter as DirectoryViewAdapter, SimpleCategory("Roman culture", "Roads and bridges", null), false, reused, 0)
        DiscoverDirectoryHandler(main).onBind(list.adapter as DirectoryViewAdapter, SimpleCategory("Archive", null, null), false, reused, 0)
        assertEquals(listOf("Archive"), TestHost.visibleTexts(reused))
    }

    @Test
    fun withoutTheServerDiscoverShowsTheCacheOrElseItsErrorState() {
        // The server is gone before the first start. Discover has no categories to show here and
        // ends in its error state.
        server!!.stop()
        server = null
        val offline = startMain()
        val errorIcon = offline.findViewById<ViewPager>(R.id.htab_viewpager).getChildAt(0).findViewById<View>(R.id.ib_error_warning)
        assertTrue(TestHost.waitFor { errorIcon.isShown })
        // Clicking the warning icon reveals the error text.
        errorIcon.performClick()
        assertTrue(TestHost.waitFor { "The categories could not be loaded." in texts(offline) })

        val intent = Intent(TestHost.application(), ResourceContentActivity::class.java)
            .putExtra(IntentParameters.ResId.name, 100L).putExtra(IntentParameters.ObjectTypeId.name, 10L)
        val content = Robolectric.buildActivity(ResourceContentActivity::class.java, intent).setup().get()
        val pages = content.findViewById<ViewPager>(R.id.htab_viewpager)
        // The content screen has two pages, content and linked content. Each has its own warning,
        // and both must show when loading fails.
        val warnings = (0 until 2).map { pages.getChildAt(it).findViewById<View>(R.id.ib_error_warning) }
        assertTrue(TestHost.waitFor { warnings.all { it.visibility == View.VISIBLE } })
        warnings[0].performClick()
        assertTrue(TestHost.waitFor { "The content could not be loaded." in texts(content) })
        // Switches to the second page before clicking its warning, so its message appears on the
        // shown page.
        pages.currentItem = 1
        warnings[1].performClick()
        assertTrue(TestHost.waitFor { "The linked content could not be loaded." in texts(content) })

        // One start with the server running loads the categories and fills the cache.
        server = ContentServer().start()
        val online = startMain()
        assertTrue(TestHost.waitFor { "Roman culture" in texts(online) })
        server!!.stop()
        server = null

        // With the server stopped again, a new start still lists the categories from the cache.
        val cached = startMain()
        assertTrue(TestHost.waitFor { "Roman culture" in texts(cached) })
    }

    @Test
    fun highlightsShowTheResourcesOfTheHighlightsCategory() {
        val main = startMain()
        val pager = main.findViewById<ViewPager>(R.id.htab_viewpager)
        // The Highlights tab is page 1.
        pager.currentItem = 1
        val highlights = pager.getChildAt(1).findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(TestHost.waitFor { "Fern pass" in TestHost.visibleTexts(highlights) })
        // Only titles and teasers appear, in this order: milestone first, then the Fern pass.
        assertEquals(listOf("Roman milestone", "A milestone of the emperor Claudius.", "Fern pass", "The pass in winter."),
            TestHost.visibleTexts(highlights))
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun contentShowsHeaderMetadataGroupsLinkedTabAndOpensTheMap() {
        val intent = Intent(TestHost.application(), ResourceContentActivity::class.java)
            .putExtra(IntentParameters.ResId.name, 100L).putExtra(IntentParameters.ObjectTypeId.name, 10L)
        val controller = Robolectric.buildActivity(ResourceContentActivity::class.java, intent).setup()
        val content = controller.get()
        val tabs = content.findViewById<TabLayout>(R.id.htab_tabs)
        // Waiting for both the website text and the tabs covers the resource load and the
        // linked-content load.
        assertTrue(TestHost.waitFor { "https://example.org/milestone" in texts(content) && tabs.isShown })

        assertEquals("Roman milestone", content.findViewById<CollapsingToolbarLayout>(R.id.htab_collapse_toolbar).title)
        val shown = texts(content)
        listOf("Description", "The stone marks the 23rd mile of the road.", "Contact", "Website", "Phone", "+43 5672 000",
            "Video", "Film", "Play video").forEach { assertTrue("$it in $shown", it in shown) }
        // These two texts come from the served data but must not appear on screen.
        assertFalse("not shown" in shown)
        assertFalse("Staff only" in shown)
        assertEquals(2, tabs.tabCount)
        // The map menu entry is visible for this resource.
        assertTrue(content.findViewById<androidx.appcompat.widget.Toolbar>(R.id.htab_toolbar).menu.findItem(R.id.menu_main_setting2).isVisible)
        // Loading the content screen also stores the object types with a local cache date.
        assertNotNull(CacheInfoDao(DatabaseHelper.getInstance(content), GsonFactory.create(GsonModel.DEFAULT)).getCacheInfo(ContwiseConfigurationDao.ContwiseCacheInfoKey.OBJECT_TYPE).localCacheDate)
        // Preparing the menu again adds no observer.
        val observers = { LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(androidx.lifecycle.ViewModelProviders.of(content).get(DiscoverViewModel::class.java).detailResource).let { it as androidx.arch.core.internal.SafeIterableMap<*, *> }.size() }
        val before = observers()
        // The condition never holds, so each waitFor call just spends its limit of 1 while the
        // menu is prepared again.
        repeat(2) { content.invalidateOptionsMenu(); TestHost.waitFor(1) { false } }
        assertEquals(before, observers())

        // The permission is granted first so the menu click goes on to start the map.
        shadowOf(TestHost.application()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
        shadowOf(content).clickMenuItem(R.id.menu_main_setting2)
        val map = nextStarted()!!
        assertEquals(MapActivity::class.java.name, map.component!!.className)
        // The map opens centred on the milestone's marker latitude, 47.5696, the value parsed in
        // ContentRulesTest.
        assertEquals(47.5696, map.getDoubleExtra(IntentParameters.MarkerLocationLat.name, 0.0), 1e-9)
        assertEquals(100L, map.getLongExtra(IntentParameters.ResId.name, -1))

        // After the process was gone, the restored screen loads anew.
        val state = android.os.Bundle()
        // The state saved here is handed to a new activity, which must load and show the resource
        // again by itself.
        controller.saveInstanceState(state)
        val restored = Robolectric.buildActivity(ResourceContentActivity::class.java, intent).setup(state).get()
        assertTrue(TestHost.waitFor { restored.findViewById<CollapsingToolbarLayout>(R.id.htab_collapse_toolbar).title == "Roman milestone" })
    }

    @Test
    fun aMetadataRowCollapsedForAMissingValueOpensAgainWhenReusedForAValue() {
        // The Contact group of object type 10, read from the data file, is bound against a
        // resource that has only a phone value.
        val types: List<ObjectType> = GsonFactory.create(GsonModel.DEFAULT).fromJson(java.io.File("stubs/server/data/objecttypes.json").readText())
        val contact = types.first { it.id == 10L }.metadataGroups.first { it.name == "Contact" }.metadata
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = MetadataAdapter(contact, Resource(id = 101, metadata = mapOf("phone" to "+43 5672 000")))
        // Measuring and laying out at 480 by 800 makes the RecyclerView create and bind its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val rows = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
        // Rows without a value are collapsed to height 0, so exactly one row, the phone row, has
        // another height.
        val phone = rows.single { it.itemView.layoutParams.height != 0 }
        val collapsed = rows.first { it.itemView.layoutParams.height == 0 }
        // Rebinding a collapsed holder to the phone's position must restore WRAP_CONTENT,
        // otherwise the reused row would stay hidden.
        list.adapter!!.bindViewHolder(collapsed, phone.adapterPosition)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, collapsed.itemView.layoutParams.height)
    }

    @Test
    fun imprintShowsTheEnglishHtmlAndPrivacyOpensTheBrowser() {
        val main = startMain()
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        // The about-us data must be loaded before the imprint item is chosen.
        assertTrue(TestHost.waitFor { main.viewModel.aboutUs != null })
        main.onNavigationItemSelected(menu.findItem(R.id.nav_item_impressum))
        val imprint = nextStarted()!!
        assertEquals(HtmlViewActivity::class.java.name, imprint.component!!.className)
        val html = Robolectric.buildActivity(HtmlViewActivity::class.java, imprint).setup().get()
        // The first visible text of the HTML screen contains "Imprint".
        assertTrue("Imprint" in texts(html).first())

        main.onNavigationItemSelected(menu.findItem(R.id.nav_item_data_privacy_statement))
        val browser = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The privacy statement is not opened in-app. It is handed to a viewer as an ACTION_VIEW
        // intent whose data ends in the PDF's file name.
        assertTrue(browser.dataString!!.endsWith("Datenschutzerklaerung.pdf"))
    }
}
