/*
 * Shows one bookmark as a list of its target city, watch and linked resources. Each time the
 * activity resumes, it reads the bookmark hash link from the view model and loads the bookmark on
 * a background thread. Three LiveData observers registered in onCreate pass each result into
 * BookmarkListViaClaudiaAdapter. Tapping a resource opens ResourceContentActivity with the
 * resource's ids, the home button goes back, and a granted camera permission starts the scanner.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.bookmark

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.baselibrary.util.PermissionUtils
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import at.torvaria.viaclaudiaaugustaapp.view.BookmarkListViaClaudiaAdapter
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.ResourceContentActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.setting.ScannerActivity
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import org.jetbrains.anko.doAsync

/**
 * bookmark activity
 */
class BookmarkActivity : KodeinAppCompatActivity(),
    BookmarkListViaClaudiaAdapter.OnItemClickListener {

    /**
     * The view model is resolved through Kodein, scoped to this activity as a FragmentActivity.
     */
    private val viewModel: BookmarkViewModel by with(this as FragmentActivity).instance()
    /**
     * Assigned in onCreate before any observer is registered, so the observers and onResume always
     * find it set.
     */
    lateinit var adapter: BookmarkListViaClaudiaAdapter

    override fun onLongClick(
        adapter: BookmarkListViaClaudiaAdapter,
        itemRes: Resource?,
        view: View,
        position: Int
    ) {
        super.onLongClick(adapter, itemRes, view, position)
    }

    override fun onResume() {
        super.onResume()
        // The hash link is read on the main thread. Only the load runs in doAsync, and it runs
        // again on every return to the foreground.
        val hashLink = viewModel.getBookmarkHashLink(this)
        // load bookmark
        doAsync {
            viewModel.loadBookmark(code = hashLink!!)
        }
    }

    /**
     * on create
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory_list)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        // Starts with empty lists and a null item. The observers below fill it, and this activity
        // is the click listener.
        this.adapter = BookmarkListViaClaudiaAdapter(
            this,
            mutableListOf(),
            mutableListOf(),
            null,
            this
        )

        val rvDirectoryLs: RecyclerView = findViewById(R.id.recycler_view)
        rvDirectoryLs.layoutManager = LinearLayoutManager(this)
        rvDirectoryLs.adapter = adapter
        rvDirectoryLs.addItemDecoration(
            DividerItemDecoration(
                this,
                LinearLayoutManager.VERTICAL
            )
        )

        // Only the first resource of the target city result is used. An empty result leaves the
        // adapter unchanged.
        observeIfNotNull(viewModel.targetCityResource, {
            if (it.hasData()) {
                it.data!!.firstOrNull()?.let { resource ->
                    adapter.updateTargetCityResource(resource)
                }
            }
        })

        observeIfNotNull(viewModel.watchResource, {
            if (it.hasData()) {
                val resourceList = it.data!!

                adapter.updateWatchResource(resource = resourceList)
            }
        })

        observeIfNotNull(viewModel.linkedResource, {
            if (it.hasData()) {
                // This needs bookmark to already hold data when linked resources arrive, because a
                // null value makes the !! throw.
                val bookmark = viewModel.bookmark.value
                if (bookmark?.hasData()!!) {
                    val linkedResources = it.data!!
                    val bookmarkLinkeds = mutableListOf<Resource>()
                    // Orders the resources by the bookmark's linkedResourceId. For example, ids
                    // [7, 3] give resource 7 then resource 3, whatever their order in
                    // linkedResources. An id with no matching resource makes the !! throw.
                    bookmark!!.data?.linkedResourceId?.forEach { lid ->
                        bookmarkLinkeds.add(linkedResources.firstOrNull { r -> r.id == lid }!!)
                    }
                    adapter.updateLinkedResource(resource = bookmarkLinkeds)
                }
            }
        })

    }

    /**
     * is called when up and home button was clicked
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {

            android.R.id.home -> {

                // Returning true marks the home item as handled, so super is not called for it.
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * is called when permission results are sent
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // A granted camera request starts the scanner.
        if (requestCode == PermissionUtils.PermissionRequestCode.CAMERA.code
            && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) // intent to scanner
            // Other request codes and denied results do nothing.
            startActivity(Intent(this, ScannerActivity::class.java))
    }

    /**
     * on resource click - opens resource content activity
     */
    override fun onClick(
        adapter: BookmarkListViaClaudiaAdapter,
        resource: Resource?,
        view: View,
        position: Int
    ) {
        // check selected item
        resource?.let { r ->

            val resId = r.id
            val objectTypeId = r.objectTypeId

            // -1 stands for a missing id. For example, resId 12 with objectTypeId -1 opens
            // nothing.
            if (resId != -1L &&
                objectTypeId != -1L
            ) {

                val i = Intent(this, ResourceContentActivity::class.java)
                // The extras are keyed by the IntentParameters enum names.
                i.putExtra(IntentParameters.ResId.name, resId)
                i.putExtra(IntentParameters.ObjectTypeId.name, objectTypeId)
                startActivity(i)
            }
        }
    }
}
