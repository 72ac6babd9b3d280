/*
 * Shows one category's resources in a list. onCreate wires a DirectoryViewAdapter into the
 * recycler view and starts the view model's category load off the main thread. Each state of the
 * view model's live data is then rendered through the shared show helper.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.extenstion.getLongOrNull
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.baselibrary.view.adapter.DirectoryViewAdapter
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import org.jetbrains.anko.doAsync

/**
 * Lists the resources of the category in the CatId extra; a row opens the resource's content.
 */
class DiscoverListActivity : KodeinAppCompatActivity() {

    /**
     * Resolved lazily from this activity's Kodein scope, the same kind of lookup HighlightFragment
     * makes on its host activity.
     */
    internal val viewModel: DiscoverViewModel by with(this as FragmentActivity).instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val handler = DiscoverDirectoryHandler(this)
        // One handler object fills both handler slots of the adapter, and the lists start empty
        // until show delivers data.
        val adapter = DirectoryViewAdapter(ArrayList(), ArrayList(), handler, handler, null,
            R.layout.simple_resource_row, R.layout.simple_category_row)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Without a usable CatId extra, onCreate returns here and the list stays empty and
        // unobserved; getLongOrNull also treats a stored -1 as absent.
        val catId = intent?.extras?.getLongOrNull(IntentParameters.CatId.name) ?: return
        // Only a first creation starts a load; after a recreation, the observer below picks up the
        // live data as it stands.
        if (savedInstanceState == null) {
            doAsync {
                viewModel.loadResourceByCategory(catId)
            }
        }

        // decorView is the root in which show looks up the layout's progress bar and error icon.
        observeIfNotNull(viewModel.resourceByCat) { adapter.show(it, window.decorView) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
