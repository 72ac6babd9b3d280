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
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.R
import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.mandator.Mandator
import at.torvaria.baselibrary.dao.util.GsonFactory
import at.torvaria.baselibrary.dao.util.GsonModel
import at.torvaria.baselibrary.view.adapter.CustomView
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
    private val context = RuntimeEnvironment.getApplication()
    private val activity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    @Test
    fun theActivityIndicatorSwitchesStatesWithMessagesButtonsAndMargins() {
        val attributes = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.activityIndicatorFrameLayout_marginLeft, "16px").build()
        val indicator = ActivityIndicatorFrameLayout(activity, attributes)
        activity.setContentView(indicator)
        val shown = { texts(indicator) }
        val root = { id: Int -> indicator.findViewById<View>(id) }

        indicator.isLoading(null as Int?)
        assertEquals(listOf("Loading…"), shown())
        assertEquals(16, (root(R.id.linearLayout_loading_root).layoutParams as FrameLayout.LayoutParams).leftMargin)

        var clicked: ActivityIndicatorFrameLayout.ErrorManager? = null
        indicator.setUpErrorView(ErrorConfig.WithErrorButton("Retry") { clicked = it })
        indicator.isError(R.string.generalNoNetworkErrorInfo)
        assertEquals(listOf("There is no network connection.", "Retry"), shown())
        indicator.findViewById<View>(R.id.button_error).performClick()
        clicked!!.isLoading()
        assertEquals(View.VISIBLE, indicator.findViewById<View>(R.id.progressBar_error).visibility)
        assertEquals(View.GONE, indicator.findViewById<View>(R.id.imageView_errorIcon).visibility)

        indicator.isInfo(R.string.info)
        assertEquals(listOf("Info"), shown())
        indicator.isDone()
        assertEquals(emptyList<String>(), shown())
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun customViewShowsItsAttributesAndThePagerObeysItsSwitch() {
        val attributes = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.customViewTitle, "Route").addAttribute(R.attr.customViewSubtitle, "Füssen").build()
        val view = CustomView(activity, attributes)
        assertEquals("Route", view.findViewById<TextView>(R.id.customview_textview_title).text)
        assertEquals("Füssen", view.findViewById<TextView>(R.id.customview_textview_subtitle).text)
        val missing = runCatching { CustomView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.customViewTitle, "Route").build()) }
        assertEquals("No subtitle provided", missing.exceptionOrNull()!!.message)

        val pager = CustomViewPager(activity, Robolectric.buildAttributeSet().build())
        pager.setPagingEnabled(false)
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)))
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)))
    }

    @Test
    fun theWebViewSendsLinkTargetsToTheirAppsAndTellsWhenThePageIsReady() {
        val web = BaseWebView(activity)
        val client = shadowOf(web).webViewClient
        fun open(url: String) = client.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        val started = { shadowOf(activity).nextStartedActivity }
        open("mailto:info@example.org")
        assertEquals("android.intent.action.SENDTO", (started().getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT))!!.action)
        open("tel:+435672")
        assertEquals("android.intent.action.DIAL", started().action)
        open("https://example.org/map.pdf")
        assertEquals("android.intent.action.VIEW", (started().getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT))!!.action)
        open("https://example.org/page")
        assertEquals("https://example.org/page", shadowOf(web).lastLoadedUrl)

        val ready = mutableListOf<String>()
        web.setIfPageReady { ready.add("before") }
        client.onPageFinished(web, "https://example.org/page")
        web.setIfPageReady { ready.add("after") }
        assertEquals(listOf("before", "after"), ready)
    }

    private class Sections : SectionedRecyclerViewAdapter<RecyclerView.ViewHolder>() {
        override fun getSectionCount() = 2
        override fun getItemCount(section: Int) = if (section == 0) 2 else 1
        override fun getItemViewType(row: Int, section: Int) = 10 + section
        override fun getHeaderViewType(section: Int) = if (section == 0) 1 else null
        override fun getFooterViewType(section: Int) = if (section == 1) 2 else null
        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, viewType: Int, indexPath: IndexPath) {}
    }

    @Test
    fun sectionsListTheirHeaderItemsAndFooterWithIndexPaths() {
        val adapter = Sections()
        assertEquals(5, adapter.itemCount)
        assertEquals(listOf(SectionedRecyclerViewAdapter.ListComponent.HEADER, SectionedRecyclerViewAdapter.ListComponent.ITEM,
            SectionedRecyclerViewAdapter.ListComponent.ITEM, SectionedRecyclerViewAdapter.ListComponent.ITEM,
            SectionedRecyclerViewAdapter.ListComponent.FOOTER), (0 until 5).map { adapter.getTypeMetaPosition(it)!!.component })
        assertEquals(IndexPath(1, 0), adapter.getIndexPathOfPosition(2))
        assertEquals(IndexPath(0, 1), adapter.getIndexPathOfPosition(3))
        assertEquals(11, adapter.getViewTypOfPosition(3))
        assertEquals(2, adapter.getViewTypOfPosition(4))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun svgIconsAreDrawnInTheirMarkerShapeAndColourAndCachedPerSize() {
        val gson = GsonFactory.create(GsonModel.DEFAULT)
        val icons: List<Icon> = gson.fromJson(File("stubs/server/data/icons.json").readText())
        val mandator: Mandator = gson.fromJson(File("stubs/server/data/mandator.json").readText())
        val manager = DynamicSvgIconManager(context)
        assertNull(manager.getIconBitmap(1, 96, 128))
        manager.init(icons, mandator.svgIconConfig!!)

        val (key, marker) = manager.getIconBitmap(1, 96, 128, "red", "standard")!!
        assertTrue(key.startsWith("#FFFFFF-#C81E1E-1-standard-"))
        assertEquals(96 to 128, marker.width to marker.height)
        assertEquals(Color.rgb(0xC8, 0x1E, 0x1E), marker.getPixel(48, 100))
        assertEquals(Color.TRANSPARENT, marker.getPixel(1, 126))
        assertSame(marker, manager.getIconBitmap(1, 96, 128, "red", "standard")!!.second)
        assertSame(marker, manager.getIconBitmap(1, markerColor = "red", markerShape = "standard")!!.second)
        assertTrue(manager.getIconBitmap(1, 48, 64, "red", "standard")!!.second !== marker)
        assertTrue(manager.getIconBitmap(1, 96, 128, "green", "standard")!!.first.startsWith("#FFFFFF-undefined-1-standard"))
        assertNull(manager.getIconBitmap(99, 96, 128))
    }
}
