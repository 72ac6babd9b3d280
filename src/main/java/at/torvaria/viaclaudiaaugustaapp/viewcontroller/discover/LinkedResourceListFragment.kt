/*
 * Shows a list of linked resources from DiscoverViewModel in a RecyclerView, and switches a
 * progress bar and an error button to match the load state. onCreateView gets the view model
 * through Kodein, using the activity as context. It then attaches an empty DirectoryViewAdapter
 * and observes linkedResource. Each update either fills the adapter, shows the progress bar, or
 * shows an error button that opens a snackbar when tapped.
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
import at.torvaria.baselibrary.dao.model.resource.asSimpleResource
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.baselibrary.view.adapter.DirectoryViewAdapter
import at.torvaria.viaclaudiaaugustaapp.R
import com.github.salomonbrys.kodein.android.KodeinSupportFragment
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.material.snackbar.Snackbar

class LinkedResourceListFragment : KodeinSupportFragment() {

    companion object {
        /**
         * Takes no arguments, so no bundle is set on the fragment.
         */
        fun newInstance(): LinkedResourceListFragment = LinkedResourceListFragment()
    }

    /**
     * Both lateinit fields are set only in onCreateView, so they must not be read before the view
     * is created.
     */
    private lateinit var viewModel: DiscoverViewModel
    private lateinit var adapter : DirectoryViewAdapter



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets this fragment take part in the activity's options menu.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onCreateView( inflater: LayoutInflater,
                               container: ViewGroup?,
                               savedInstanceState: Bundle? ): View? {

        viewModel = with(activity).instance<DiscoverViewModel>().value
        val view =  inflater.inflate(R.layout.activity_directory_list, container, false)

        // The handler binds the rows and reacts to item clicks
        val handler = DiscoverDirectoryHandler(activity!!)
        // One handler serves as both the row binder and the click listener.
        this.adapter = DirectoryViewAdapter(
                itemRes = ArrayList(),
                bindViewToObjListener = handler,
                itemClickListener = handler,
                layoutRes = R.layout.simple_resource_row,
                layoutCat = R.layout.simple_category_row)

        //Get the recycler view
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)

        //define Layoutmanager
        recyclerView.layoutManager = LinearLayoutManager(activity!!)
        recyclerView.adapter = this.adapter


        // The branches are checked in order, so a state with data is shown even if it also reports
        // loading. A state matching none of them leaves both widgets as they were.
        observeIfNotNull(viewModel.linkedResource) {
            if (it.hasData()) {
                view.findViewById<ProgressBar>(R.id.pb_recycler_view).visibility = View.GONE
                view.findViewById<AppCompatImageButton>(R.id.ib_error_warning).visibility = View.GONE
                this.adapter.updateResouce(it.data!!.asSimpleResource)
            } else if( it.isLoading() ){
                view.findViewById<ProgressBar>(R.id.pb_recycler_view).visibility = View.VISIBLE
                view.findViewById<AppCompatImageButton>(R.id.ib_error_warning).visibility = View.GONE
            } else if (it.isError()) {
                view.findViewById<ProgressBar>(R.id.pb_recycler_view).visibility = View.GONE
                view.findViewById<AppCompatImageButton>(R.id.ib_error_warning).visibility = View.VISIBLE
                view.findViewById<AppCompatImageButton>(R.id.ib_error_warning)
                        .setOnClickListener {
                            // Reads the fragment's root view at tap time; if the view is gone, the
                            // tap does nothing.
                            val root = this.view
                            if( root != null){
                                Snackbar.make(root, this.getString(R.string.error_text_linkedresource),  Snackbar.LENGTH_LONG).show()
                            }
                        }
            }
        }

        return view
    }

}
