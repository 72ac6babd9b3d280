/*
 * Shows one resource's detail page: a collapsing toolbar with the resource's name and first image,
 * and a view pager with a content tab and a linked-resources tab. onCreate reads the resource and
 * object type ids from the intent, builds the pager, loads data through DiscoverViewModel on a
 * background thread, then observes detailResource and linkedResource. The detail observer stores
 * the resource's position and id and calls invalidateOptionsMenu, so onPrepareOptionsMenu can show
 * the map item. onOptionsItemSelected then uses those stored values to open MapActivity.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.extenstion.getLongOrNull
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.baselibrary.extenstion.setImageURI
import at.torvaria.baselibrary.util.PermissionUtils
import at.torvaria.baselibrary.view.CustomViewPager
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.map.MapActivity
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.doAsync

class ResourceContentActivity : KodeinAppCompatActivity() {

    /**
     * Resolved lazily from Kodein, with this activity passed as the argument, on first access.
     */
    private val viewModel: DiscoverViewModel by with(this as FragmentActivity).instance()

    private var isOneLoaded: Boolean = false
    lateinit var collapsingToolbar: CollapsingToolbarLayout
    private lateinit var toolbar: Toolbar
    /**
     * Both are set by the detailResource observer and must be non-null before the map item opens
     * MapActivity; resPosition stays null when the resource has no marker.
     */
    private var resPosition: Position? = null
    private var resId: Long? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resource_content_main)

        val resourceId = intent?.extras?.getLongOrNull(IntentParameters.ResId.name)
        val objectTypeId = intent?.extras?.getLongOrNull(IntentParameters.ObjectTypeId.name)
        // When either id is missing, onCreate returns right after setContentView, so no toolbar,
        // pager, loading or observers are set up.
        if (resourceId == null || objectTypeId == null)
            return

        toolbar = findViewById(R.id.htab_toolbar)
        collapsingToolbar = findViewById(R.id.htab_collapse_toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        val tabReference = findViewById<TabLayout>(R.id.htab_tabs)
        // tabs stay collapsed until linked resources are available
        val params = tabReference.layoutParams
        // The original height is kept so the linkedResource observer can restore it once there is
        // something to show.
        val fixedHeight = params.height
        params.height = 0

        val adapter = ViewPagerAdapter(supportFragmentManager)


        // The order of addFrag calls is the tab order: content at position 0, linked list at
        // position 1.
        adapter.addFrag(ResourceContentFragment.newInstance(objectTypeId), getString(R.string.tile_tab_resourcecontent))
        adapter.addFrag(LinkedResourceListFragment.newInstance(), getString(R.string.tile_tab_linkedresource))

        val viewPager = findViewById<CustomViewPager>(R.id.htab_viewpager)
        val tabLayout = findViewById<TabLayout>(R.id.htab_tabs)

    viewPager.setAdapter(adapter)


    // With paging off and the tabs gone, only the content page is reachable until linked resources
    // arrive.
    viewPager.setPagingEnabled(false)
    tabLayout.setVisibility(View.GONE)

    // Creates one tab per adapter page, titled with the strings passed to addFrag.
    tabLayout.setupWithViewPager(viewPager)


    tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }

    })

    // Loading runs while the view model holds nothing, as on first creation or after the process
    // was gone; a view model kept over a recreation already holds detailResource and
    // linkedResource.
    if (viewModel.detailResource.value == null) {
        // The three loads run one after another on a single background thread; results reach the
        // UI only through the observers below.
        doAsync {
            viewModel.loadResourceById(resourceId)
            viewModel.loadObjectTypes()
            viewModel.loadLinkedResources(resourceId)
        }
    }

    observeIfNotNull(viewModel.detailResource) { data ->
        if (data.hasData()) {
            val resource = data.data!!
            collapsingToolbar.title = resource.name
            val header = findViewById<SimpleDraweeView>(R.id.htab_header)
            // The failure image is set before the URL load, so a failed download falls back to the
            // default drawable; a resource with no mediums gets that drawable directly.
            header.hierarchy.setFailureImage(R.drawable.viaclaudia, ScalingUtils.ScaleType.CENTER_CROP)
            val first = resource.mediums.firstOrNull()
            first?.let {
                header.setImageURI(it.baseUrl, it.file, baseContext)
            }
                    ?: header.setActualImageResource(R.drawable.viaclaudia, ScalingUtils.ScaleType.CENTER_CROP)

            val marker = resource.firstMarker
            resPosition = marker?.position
            resId = resource.id
            invalidateOptionsMenu()
        } else if (data.isLoading()) {
        } else if (data.isError()) {
        }
    }

    observeIfNotNull(viewModel.linkedResource) { data ->
        if (data.hasData()) {
            // tabReference and tabLayout are the same view (htab_tabs), so this undoes the GONE
            // set earlier; an empty list leaves the tabs hidden and paging off.
            if (data.data!!.isNotEmpty()) {
                viewPager.setPagingEnabled(true)
                val paramslinked = tabReference.layoutParams
                paramslinked.height = fixedHeight
                tabReference.visibility = View.VISIBLE
            }
        } else if (data.isLoading()) {
        } else if (data.isError()) {
        }
    }

}

override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
// A null menu skips the lookup, and the call still goes to super.
val item = menu?.findItem(R.id.menu_main_setting2)
// The map item is hidden until detailResource holds data; its observer then prepares the menu
// again.
item?.isVisible = viewModel.detailResource.value?.hasData() == true

return super.onPrepareOptionsMenu(menu)
}

override fun onCreateOptionsMenu(menu: Menu): Boolean {
menuInflater.inflate(R.menu.menu, menu)
return true
}

override fun onOptionsItemSelected(item: MenuItem): Boolean {
when (item.itemId) {
android.R.id.home -> {onBackPressed(); return true }
R.id.menu_main_setting2 -> {

// Without READ_PHONE_STATE the tap only requests it; after granting, the user must tap again to
// open the map.
if (!PermissionUtils.hasReadPhoneStatePermission(this)) {
PermissionUtils.requestReadPhoneStatePermission(this)
} else if (resPosition != null && resId != null) {
// MapActivity receives latitude, longitude and the resource id as extras; if position or id is
// still null, the tap does nothing.
val intent = Intent(this@ResourceContentActivity, MapActivity::class.java)
intent.putExtra(IntentParameters.MarkerLocationLat.name, resPosition!!.lat)
intent.putExtra(IntentParameters.MarkerLocationLng.name, resPosition!!.lng)
intent.putExtra(IntentParameters.ResId.name, resId!!)
startActivity(intent)
}



}

}

// Only the home item returns true directly; the map item falls through and returns the superclass
// result.
return super.onOptionsItemSelected(item)
}
}
