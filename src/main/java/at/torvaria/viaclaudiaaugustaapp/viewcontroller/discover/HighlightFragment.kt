/*
 * Sets up the highlights tab with the same adapter arrangement that DiscoverListActivity uses, and
 * defines show, which both of them use to map a NetworkBoundData's state onto a list, a progress
 * bar and an error icon. The fragment only observes higlightResource on the view model and never
 * starts a load itself.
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
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.dao.model.resource.asSimpleResource
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.baselibrary.view.adapter.DirectoryViewAdapter
import at.torvaria.viaclaudiaaugustaapp.R
import com.github.salomonbrys.kodein.android.KodeinSupportFragment
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with

/**
 * MainActivity's second tab: the resources of the highlights category, which MainActivity loads
 * with the categories.
 */
class HighlightFragment : KodeinSupportFragment() {

    private lateinit var viewModel: DiscoverViewModel
    private lateinit var adapter: DirectoryViewAdapter

    companion object {
        fun newInstance(): HighlightFragment = HighlightFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Resolved from the host activity's Kodein scope each time the view is created; activity!!
        // below likewise expects the fragment to be attached.
        viewModel = with(activity).instance<DiscoverViewModel>().value
        val rootView = inflater.inflate(R.layout.activity_directory_list, container, false)
        val handler = DiscoverDirectoryHandler(activity!!)
        adapter = DirectoryViewAdapter(ArrayList(), ArrayList(), handler, handler, null,
            R.layout.simple_resource_row, R.layout.simple_category_row)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity!!)
        recyclerView.adapter = adapter

        // Observation starts in onCreateView with the freshly inflated root, so show finds this
        // view's own progress bar and error icon.
        observeIfNotNull(viewModel.higlightResource) { adapter.show(it, rootView) }
        return rootView
    }
}

/**
 * Shows loaded resources in the list of [root], or its progress bar while they load, or its error
 * icon when they fail.
 */
internal fun DirectoryViewAdapter.show(data: NetworkBoundData<List<Resource>>, root: View) {
    val progressBar = root.findViewById<ProgressBar>(R.id.pb_recycler_view)
    val errorIcon = root.findViewById<AppCompatImageButton>(R.id.ib_error_warning)
    // The checks run in this order, so data wins: a list that is still refreshing stays shown with
    // the bar hidden. Loading without data shows only the bar, and an error shows only the icon.
    // Any other state leaves both views as they were.
    if (data.hasData()) {
        progressBar.visibility = View.GONE
        errorIcon.visibility = View.GONE
        updateResouce(data.data!!.asSimpleResource)
    } else if (data.isLoading()) {
        progressBar.visibility = View.VISIBLE
        errorIcon.visibility = View.GONE
    } else if (data.isError()) {
        progressBar.visibility = View.GONE
        errorIcon.visibility = View.VISIBLE
    }
}
