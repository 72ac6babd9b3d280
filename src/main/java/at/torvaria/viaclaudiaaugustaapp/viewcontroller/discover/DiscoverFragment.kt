/*
 * Shows directory resources and categories in a RecyclerView, driven by the category state of a
 * DiscoverViewModel. onCreateView resolves the view model, builds a DirectoryViewAdapter that
 * starts with empty lists, and attaches it to the list. It then observes the category. Loaded data
 * is filtered and pushed into the adapter. Loading and error states switch a progress bar and a
 * warning button on or off.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.dao.getAsSimpleCategory
import at.torvaria.baselibrary.dao.getShowByMobile
import at.torvaria.baselibrary.dao.getWinterOrSummerMobile
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.baselibrary.view.adapter.DirectoryViewAdapter
import at.torvaria.viaclaudiaaugustaapp.R
import com.github.salomonbrys.kodein.android.KodeinSupportFragment
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.material.snackbar.Snackbar

class DiscoverFragment:KodeinSupportFragment(){

    private lateinit var viewModel: DiscoverViewModel
    internal lateinit var adapter: DirectoryViewAdapter

    companion object {
        fun newInstance(): DiscoverFragment {
            return DiscoverFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true)
    }

    override fun onResume(){
        super.onResume()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Resolved through Kodein with the host activity as context, so this needs the fragment to
        // be attached, as it is during onCreateView.
        viewModel = with(activity).instance<DiscoverViewModel>().value

        val rootView =  inflater.inflate(R.layout.activity_directory_list, container, false)
        // One handler object fills two of the adapter's parameters; activity!! throws if the
        // fragment is not attached.
        var directoryHandler = DiscoverDirectoryHandler(activity!!)
        //initially empty list, filled once the category data arrives
        adapter = DirectoryViewAdapter(
            ArrayList(),
            ArrayList(),
            directoryHandler,
            directoryHandler,
            null,
            R.layout.simple_resource_row,
            R.layout.simple_category_row
        )
        var rView = rootView.findViewById<RecyclerView>(R.id.recycler_view)

        rView.layoutManager = LinearLayoutManager(activity!!)
        rView.adapter = adapter


        // Runs for each category emission. A state that is neither data, loading nor error leaves
        // both views as they were.
        observeIfNotNull(viewModel.category) {
                category ->
            if (category.hasData()) {
                rootView.findViewById<ProgressBar>(R.id.pb_recycler_view).visibility = View.GONE
                rootView.findViewById<AppCompatImageButton>(R.id.ib_error_warning).visibility = View.GONE

                // data!! relies on hasData() meaning data is set. The children pass through the
                // three conversion steps in this order, and the result replaces the adapter's
                // category.
                adapter.updateCategory(category.data!!.children.getShowByMobile().getWinterOrSummerMobile().getAsSimpleCategory())
            } else if (category.isLoading()){
                rootView.findViewById<ProgressBar>(R.id.pb_recycler_view).visibility = View.VISIBLE
                rootView.findViewById<AppCompatImageButton>(R.id.ib_error_warning).visibility = View.GONE
            } else if (category.isError()){
                rootView.findViewById<ProgressBar>(R.id.pb_recycler_view).visibility = View.GONE
                rootView.findViewById<AppCompatImageButton>(R.id.ib_error_warning).visibility = View.VISIBLE

                // A new click listener is set on every error emission and replaces the earlier
                // one.
                rootView.findViewById<AppCompatImageButton>(R.id.ib_error_warning).setOnClickListener{
                    // The fragment's view is null once that view has been destroyed, so the
                    // Snackbar is shown only while the view still exists.
                    val view = view
                    if (view != null) {
                        Snackbar.make(view, getString(R.string.error_text_error_text_discoverfragment),Snackbar.LENGTH_LONG).show()
                    }
                }
            }
        }
        return rootView
    }
}
