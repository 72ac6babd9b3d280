/*
 * Shows one level of a category tree from the map view model as a list: leaf categories get
 * checkboxes, and categories with children open another copy of this screen one level deeper. The
 * activity is the adapter's bind listener and its click listener, so both row rendering and
 * navigation come back here. A category ID in the intent picks which node's children are listed.
 * The tree is loaded in the background, and an observer on the view model's category data switches
 * between the list, a progress bar and an error icon. Checking a leaf records it in the adapter's
 * selection and asks the view model to load resources for that category.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.map

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.dao.Category
import at.torvaria.baselibrary.dao.getById
import at.torvaria.baselibrary.dao.getWinterOrSummerMobile
import at.torvaria.baselibrary.extenstion.getLongOrNull
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.baselibrary.util.NodeBox
import at.torvaria.baselibrary.util.RootNode
import at.torvaria.baselibrary.view.adapter.CategorySelectionAdapter
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import org.jetbrains.anko.doAsync

class CategoriesSelectionActivity : KodeinAppCompatActivity(), CategorySelectionAdapter.OnBindViewToObjListener,
    CategorySelectionAdapter.OnItemClickListener {

    lateinit var adapter: CategorySelectionAdapter

    /**
     * Looked up lazily through Kodein with this activity as context. This one view model supplies
     * the tree and also receives the resource loads started by checkbox changes.
     */
    internal val viewModel: MapViewModel by with(this as FragmentActivity).instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory_list)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The list starts empty, and rows appear only once the observer below calls
        // updateCategory.
        adapter = CategorySelectionAdapter(
            this,
            mutableListOf(),
            this,
            this,
            null,
            R.layout.simple_category_select_row
        )
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Parent category to show; null shows the top level
        val catId = intent?.extras?.getLongOrNull(IntentParameters.CatId.name)
        // The load starts only on a fresh start. After recreation from saved state, the observer
        // depends on data the view model already holds.
        if (savedInstanceState == null) {
            doAsync {
                viewModel.loadCategory()
            }
        }
        // Each emission sets one state: list, progress bar or error icon. An emission that has no
        // data, is not loading and is not an error leaves the views as they were.
        observeIfNotNull(viewModel.category) { data: NetworkBoundData<RootNode<Category>> ->
            if (data.hasData()) {
                if (catId != null) {
                    val node = data.data!!.children.getById(catId)
                    // If catId is not found among the root's children, the list stays empty and
                    // the title is unchanged, but the progress bar and error icon are still hidden
                    // below.
                    if (node != null) {
                        // The same getWinterOrSummerMobile filter is used in onBind and onClick to
                        // decide leaf versus branch, so what is listed matches how it behaves.
                        adapter.updateCategory(node.children.getWinterOrSummerMobile())
                        supportActionBar?.title = node.value.getAsSimpleCategory().name
                    }
                } else {
                    adapter.updateCategory(data.data!!.children.getWinterOrSummerMobile())
                }
                findViewById<ProgressBar>(R.id.pb_recycler_view).visibility = View.GONE
                findViewById<AppCompatImageButton>(R.id.ib_error_warning).visibility = View.GONE
            } else if (data.isLoading()) {
                findViewById<ProgressBar>(R.id.pb_recycler_view).visibility = View.VISIBLE
                findViewById<AppCompatImageButton>(R.id.ib_error_warning).visibility = View.GONE
            } else if (data.isError()) {
                findViewById<ProgressBar>(R.id.pb_recycler_view).visibility = View.GONE
                findViewById<AppCompatImageButton>(R.id.ib_error_warning).visibility = View.VISIBLE
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item falls through to the superclass.
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBind(
        adapter: CategorySelectionAdapter,
        itemCat: NodeBox<Category>,
        view: View,
        position: Int
    ) {
        // Rows are reused, so both views are hidden first and only the one that applies is shown
        // again.
        view.findViewById<TextView>(R.id.tv_category_name).visibility = View.GONE
        view.findViewById<AppCompatCheckBox>(R.id.checkbox_category).visibility = View.GONE

        // Leaf categories are selectable, categories with children are only shown by name
        if (itemCat.children.getWinterOrSummerMobile().isEmpty()) {
            // The checked state comes from the adapter's selection rather than the view, so a
            // reused row shows the right state. The previous item's listener is taken off first.
            view.findViewById<AppCompatCheckBox>(R.id.checkbox_category).setOnCheckedChangeListener(null)
            view.findViewById<AppCompatCheckBox>(R.id.checkbox_category).isChecked = adapter.isCatSelected(itemCat.value.id)
            view.findViewById<AppCompatCheckBox>(R.id.checkbox_category).visibility = View.VISIBLE
            view.findViewById<AppCompatCheckBox>(R.id.checkbox_category).text = itemCat.value.name
            // This listener is attached after isChecked is restored, so restoring the state does
            // not fire select, deselect or a load.
            view.findViewById<AppCompatCheckBox>(R.id.checkbox_category).setOnCheckedChangeListener { _, checked ->
                if (checked) {
                    adapter.selectedCatId(itemCat.value.id)
                    // Every check starts a new background load, so unchecking and checking the
                    // same leaf again loads it a second time.
                    doAsync {
                        viewModel.loadResourceByCategory(itemCat.value.id)
                    }
                } else {
                    adapter.deselectedCatId(itemCat.value.id)
                }
            }
        } else {
            view.findViewById<TextView>(R.id.tv_category_name).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_category_name).text = itemCat.value.name
        }
    }

    override fun onClick(
        adapter: CategorySelectionAdapter,
        itemCat: NodeBox<Category>,
        view: View,
        position: Int
    ) {
        // Tapping a leaf does nothing here. For example, tapping a branch with id 5 starts a new
        // screen with CatId 5, and that screen lists the filtered children of node 5.
        if (!itemCat.children.getWinterOrSummerMobile().isEmpty()) {
            val intent = Intent(this, CategoriesSelectionActivity::class.java)
            intent.putExtra(IntentParameters.CatId.name, itemCat.value.id)
            startActivity(intent)
        }
    }
}
