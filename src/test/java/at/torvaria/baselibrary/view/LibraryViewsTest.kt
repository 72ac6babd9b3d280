/*
 * Drives the library's views under Robolectric and checks what they actually show. Covered are the
 * activity indicator's states, CustomView and its pager, BaseWebView's link handling and
 * page-ready callbacks, the category adapters, the sectioned recycler adapter, and the SVG marker
 * icon manager. Views are built in one lazily created FragmentActivity, so they have a themed
 * context and a window. Assertions read visible text through the texts walk, view ids and
 * Robolectric shadows. The icon case parses icon and mandator JSON with the library's Gson setup
 * and renders natively, so individual pixels can be checked.
 */
package at.torvaria.baselibrary.view

import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.dao.Category
import at.torvaria.baselibrary.R
import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.mandator.Mandator
import at.torvaria.baselibrary.dao.util.GsonFactory
import at.torvaria.baselibrary.dao.util.GsonModel
import at.torvaria.baselibrary.util.NodeBox
import at.torvaria.baselibrary.view.adapter.CategorySelectionAdapter
import at.torvaria.baselibrary.view.adapter.CustomView
import at.torvaria.baselibrary.view.adapter.DirectoryViewAdapter
import at.torvaria.baselibrary.view.model.SimpleCategory
import at.torvaria.baselibrary.view.indicator.ActivityIndicatorFrameLayout
import at.torvaria.baselibrary.view.indicator.ActivityIndicatorFrameLayout.ErrorConfig
import at.torvaria.baselibrary.view.webview.BaseWebView
import at.torvaria.baselibrary.variousrecyclerview.sectionadapter.IndexPath
import at.torvaria.baselibrary.variousrecyclerview.sectionadapter.SectionedRecyclerViewAdapter
import at.torvaria.mapboxlibrary.DynamicSvgIconManager
import com.github.salomonbrys.kotson.fromJson
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The library's views (L7) and SVG marker icons (L8). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryViewsTest {
    /**
     * The application context, used where no activity is needed, such as bare views for holders.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Built on first use and then shared within a test, so tests that need no activity never
     * create one.
     */
    private val activity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    @Test
    fun theActivityIndicatorSwitchesStatesWithMessagesButtonsAndMargins() {
        // A left margin of 16px, read by the indicator's constructor and checked below on the
        // loading root.
        val attributes = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.activityIndicatorFrameLayout_marginLeft, "16px").build()
        val indicator = ActivityIndicatorFrameLayout(activity, attributes)
        activity.setContentView(indicator)
        // shown lists the non-blank texts of views currently shown, so hidden states contribute
        // nothing.
        val shown = { texts(indicator) }
        val root = { id: Int -> indicator.findViewById<View>(id) }

        // A null message id still shows the default loading text.
        indicator.isLoading(null as Int?)
        assertEquals(listOf("Loading…"), shown())
        // A px value is taken as it stands, so 16px becomes a left margin of 16.
        assertEquals(16, (root(R.id.linearLayout_loading_root).layoutParams as FrameLayout.LayoutParams).leftMargin)

        var clicked: ActivityIndicatorFrameLayout.ErrorManager? = null
        // The button's callback receives the indicator's ErrorManager, which is kept here to drive
        // the retry.
        indicator.setUpErrorView(ErrorConfig.WithErrorButton("Retry") { clicked = it })
        indicator.isError(R.string.generalNoNetworkErrorInfo)
        assertEquals(listOf("There is no network connection.", "Retry"), shown())
        indicator.findViewById<View>(R.id.button_error).performClick()
        // isLoading on the manager turns the error view into its loading form: its own progress
        // bar shows and the error icon is gone.
        clicked!!.isLoading()
        assertEquals(View.VISIBLE, indicator.findViewById<View>(R.id.progressBar_error).visibility)
        assertEquals(View.GONE, indicator.findViewById<View>(R.id.imageView_errorIcon).visibility)

        indicator.isInfo(R.string.info)
        assertEquals(listOf("Info"), shown())
        // isDone leaves no text visible at all.
        indicator.isDone()
        assertEquals(emptyList<String>(), shown())
    }

    /**
     * Walks the tree depth first, skips any subtree whose root is not shown, and collects
     * non-blank TextView text in child order. Buttons count, because Button is a TextView.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun customViewShowsItsAttributesAndThePagerObeysItsSwitch() {
        // Both attributes are given here; the next case leaves out the subtitle.
        val attributes = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.customViewTitle, "Route").addAttribute(R.attr.customViewSubtitle, "Füssen").build()
        val view = CustomView(activity, attributes)
        assertEquals("Route", view.findViewById<TextView>(R.id.customview_textview_title).text)
        assertEquals("Füssen", view.findViewById<TextView>(R.id.customview_textview_subtitle).text)
        // Without a subtitle the constructor throws, and the message names the missing attribute.
        val missing = runCatching { CustomView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.customViewTitle, "Route").build()) }
        assertEquals("No subtitle provided", missing.exceptionOrNull()!!.message)

        val pager = CustomViewPager(activity, Robolectric.buildAttributeSet().build())
        // With paging off, the pager neither consumes nor intercepts touches, so a down event gets
        // false from both methods.
        pager.setPagingEnabled(false)
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)))
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)))
    }

    @Test
    fun theWebViewSendsLinkTargetsToTheirAppsAndTellsWhenThePageIsReady() {
        // The client is read back from the shadow so its callbacks can be called directly, without
        // loading any real pages.
        val web = BaseWebView(activity)
        val client = shadowOf(web).webViewClient
        // open hands the client a main-frame GET request with a gesture for the URL and returns
        // whether the client took over the link.
        fun open(url: String) = client.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // Each call takes the next started intent off the shadow's queue.
        val started = { shadowOf(activity).nextStartedActivity }
        open("mailto:info@example.org")
        // A mail link is started wrapped in an outer intent, and the SENDTO intent sits in its
        // EXTRA_INTENT.
        assertEquals("android.intent.action.SENDTO", (started().getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT))!!.action)
        open("tel:+435672")
        // A phone link starts DIAL directly, with no wrapping.
        assertEquals("android.intent.action.DIAL", started().action)
        open("https://example.org/map.pdf")
        // A PDF link is wrapped like the mail link, with VIEW inside.
        assertEquals("android.intent.action.VIEW", (started().getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT))!!.action)
        open("https://example.org/page")
        // An ordinary page is not taken over and loads in the web view itself.
        assertEquals("https://example.org/page", shadowOf(web).lastLoadedUrl)

        val ready = mutableListOf<String>()
        // Registered before the page has finished, this callback waits for onPageFinished.
        web.setIfPageReady { ready.add("before") }
        client.onPageFinished(web, "https://example.org/page")
        // Once the page is ready, a newly registered callback runs at once.
        web.setIfPageReady { ready.add("after") }
        assertEquals(listOf("before", "after"), ready)
        // The next page is waited for anew, and a callback runs once.
        client.onPageStarted(web, "https://example.org/next", null)
        web.setIfPageReady { ready.add("next") }
        assertEquals(listOf("before", "after"), ready)
        client.onPageFinished(web, "https://example.org/next")
        assertEquals(listOf("before", "after", "next"), ready)

        // A link handled here stays handled with a delegate client, so the page does not load it too.
        web.webViewClient = object : android.webkit.WebViewClient() {}
        // open returns true: the link is still taken over after another WebViewClient has been
        // installed.
        assertTrue(open("tel:+435672"))
    }

    @Test
    fun categoryListsAddPagesFilterOffTheShownListAndIgnoreClicksWithoutAPosition() {
        // performFiltering is protected, so it is reached by reflection. Calling it runs the
        // filter synchronously without publishing the results.
        val performFiltering = android.widget.Filter::class.java.getDeclaredMethod("performFiltering", CharSequence::class.java)
            .apply { isAccessible = true }
        val category = { name: String -> SimpleCategory(name, null, null) }
        // The layout ids are 0 because no holder layouts are inflated in this test.
        val directory = DirectoryViewAdapter(itemClickListener = object : DirectoryViewAdapter.OnItemClickListener {}, layoutRes = 0, layoutCat = 0)
        directory.updateCategory(listOf(category("Inns")))
        // addCategories appends to what updateCategory set, so 1 plus 2 gives 3 items.
        directory.addCategories(listOf(category("Bike service"), category("Museums")))
        assertEquals(3, directory.itemCount)
        performFiltering.invoke(directory.CategoryFilter(), "Inn")
        // Filtering on "Inn" computes a result, but performFiltering alone does not publish it, so
        // the count stays 3.
        assertEquals(3, directory.itemCount)
        // A holder built on a bare view has no adapter position, and its click must be ignored
        // without throwing.
        directory.CategoryViewHolder(View(context)).onClick(View(context))

        val node = { id: Long, name: String -> NodeBox(Category(id = id, name = name)) }
        // The same checks for the selection adapter, whose items are NodeBox-wrapped categories: 1
        // plus 1 gives 2.
        val selection = CategorySelectionAdapter(context, itemClickListener = object : CategorySelectionAdapter.OnItemClickListener {}, layoutCat = 0)
        selection.updateCategory(listOf(node(1, "Inns")))
        selection.addCategories(listOf(node(2, "Bike service")))
        // addCategories keeps the first node and adds the second.
        assertEquals(2, selection.itemCount)
        performFiltering.invoke(selection.CategoryFilter(), "Inn")
        assertEquals(2, selection.itemCount)
        selection.CategoryViewHolder(View(context)).onClick(View(context))
    }

    /**
     * Section 0 has a header and 2 items, and section 1 has 1 item and a footer. A null view type
     * means that section has no header or footer.
     */
    private class Sections : SectionedRecyclerViewAdapter<RecyclerView.ViewHolder>() {
        override fun getSectionCount() = 2
        override fun getItemCount(section: Int) = if (section == 0) 2 else 1
        /**
         * Item view types are 10 plus the section, so the item in section 1 has type 11.
         */
        override fun getItemViewType(row: Int, section: Int) = 10 + section
        override fun getHeaderViewType(section: Int) = if (section == 0) 1 else null
        override fun getFooterViewType(section: Int) = if (section == 1) 2 else null
        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
        /**
         * Headers and footers reuse the item holder factory with view types 1 and 2.
         */
        override fun onCreateHeaderViewHolder(parent: ViewGroup, section: Int) = onCreateItemViewHolder(parent, 1)
        override fun onCreateFooterViewHolder(parent: ViewGroup, section: Int) = onCreateItemViewHolder(parent, 2)
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, viewType: Int, indexPath: IndexPath) {}
    }

    @Test
    fun sectionsListTheirHeaderItemsAndFooterWithIndexPaths() {
        val adapter = Sections()
        // 1 header and 2 items in section 0, plus 1 item and 1 footer in section 1, make 5
        // positions.
        assertEquals(5, adapter.itemCount)
        assertEquals(listOf(SectionedRecyclerViewAdapter.ListComponent.HEADER, SectionedRecyclerViewAdapter.ListComponent.ITEM,
            SectionedRecyclerViewAdapter.ListComponent.ITEM, SectionedRecyclerViewAdapter.ListComponent.ITEM,
            SectionedRecyclerViewAdapter.ListComponent.FOOTER), (0 until 5).map { adapter.getTypeMetaPosition(it)!!.component })
        // IndexPath takes the row, then the section. Position 2 is row 1 of section 0, and
        // position 3 is row 0 of section 1.
        assertEquals(IndexPath(1, 0), adapter.getIndexPathOfPosition(2))
        assertEquals(IndexPath(0, 1), adapter.getIndexPathOfPosition(3))
        // Position 3 is section 1's item, type 10 plus 1. Position 4 is its footer, type 2.
        assertEquals(11, adapter.getViewTypOfPosition(3))
        assertEquals(2, adapter.getViewTypOfPosition(4))

        // In a grid, rows bound again keep their own height.
        val list = RecyclerView(activity)
        val grid = GridLayoutManager(activity, 2)
        list.layoutManager = grid
        // The adapter is given the same grid manager as the RecyclerView.
        adapter.setLayoutManager(grid)
        list.adapter = adapter
        // Laying out twice makes the rows bind a second time, so the height check covers
        // rebinding.
        repeat(2) {
            adapter.notifyDataSetChanged()
            list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 300, 300)
        }
        // Every holder wraps a bare View, so after both passes each of the 5 rows keeps a height
        // of 0.
        assertEquals(List(5) { 0 }, (0 until list.childCount).map { list.getChildAt(it).height })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun svgIconsAreDrawnInTheirMarkerShapeAndColourAndCachedPerSize() {
        // The library's Gson setup parses the JSON files, which are read from paths relative to
        // the working directory.
        val gson = GsonFactory.create(GsonModel.DEFAULT)
        val icons: List<Icon> = gson.fromJson(File("stubs/server/data/icons.json").readText())
        val mandator: Mandator = gson.fromJson(File("stubs/server/data/mandator.json").readText())
        val manager = DynamicSvgIconManager(context)
        // Before init the manager holds no icons, so any lookup gives null.
        assertNull(manager.getIconBitmap(1, 96, 128))
        manager.init(icons, mandator.svgIconConfig!!)

        // Gives a cache key and the bitmap. The key holds the icon id 1 and the shape name,
        // followed by size-dependent text.
        val (key, marker) = manager.getIconBitmap(1, 96, 128, "red", "standard")!!
        assertTrue(key.startsWith("#FFFFFF-#C81E1E-1-standard-"))
        // The bitmap has the requested size of 96 by 128.
        assertEquals(96 to 128, marker.width to marker.height)
        // A pixel inside the body has the marker colour, while a pixel near the bottom-left corner
        // stays transparent. The marker's shape is drawn, not a filled rectangle.
        assertEquals(Color.rgb(0xC8, 0x1E, 0x1E), marker.getPixel(48, 100))
        assertEquals(Color.TRANSPARENT, marker.getPixel(1, 126))
        // Repeating the same arguments returns the identical cached bitmap.
        assertSame(marker, manager.getIconBitmap(1, 96, 128, "red", "standard")!!.second)
        // Omitting the size here reuses the cached red bitmap as well.
        assertSame(marker, manager.getIconBitmap(1, markerColor = "red", markerShape = "standard")!!.second)
        // A different size gives a new bitmap, because the cache is kept per size.
        assertTrue(manager.getIconBitmap(1, 48, 64, "red", "standard")!!.second !== marker)
        // An unknown colour name appears as "undefined" in the key instead of causing a failure.
        assertTrue(manager.getIconBitmap(1, 96, 128, "green", "standard")!!.first.startsWith("#FFFFFF-undefined-1-standard"))
        // An unknown icon id gives null.
        assertNull(manager.getIconBitmap(99, 96, 128))
        // Without a size, the first icon of a colour takes the marker shape's own size.
        assertEquals(24 to 32, manager.getIconBitmap(1, markerColor = "blue")!!.second.let { it.width to it.height })
    }
}
