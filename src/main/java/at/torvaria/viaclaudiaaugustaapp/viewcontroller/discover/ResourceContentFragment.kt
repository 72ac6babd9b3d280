/*
 * Shows, as a list, the metadata groups of one object type for the detail resource held by a
 * shared DiscoverViewModel. The object type id is set by newInstance and carried across recreation
 * through the saved-instance bundle. onCreateView gets the view model through Kodein, attaches a
 * MetadataGroupAdapter to the RecyclerView, and then observes the resource and object-type states
 * as a pair. While loading it shows a progress bar. On error it shows a warning button that opens
 * a snackbar when tapped. Once both states have data, it hides both indicators and fills the
 * adapter.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.torvaria.baselibrary.dao.model.ObjectType
import at.torvaria.baselibrary.dao.model.getById
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.baselibrary.extenstion.zip
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.view.MetadataGroupAdapter

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.github.salomonbrys.kodein.android.KodeinSupportFragment

import com.google.android.material.snackbar.Snackbar

import android.widget.ProgressBar

class ResourceContentFragment : KodeinSupportFragment() {

    private lateinit var viewModel: DiscoverViewModel
    /**
     * Chooses which entry of the loaded object-type list is shown. It must be set before data
     * arrives and before state is saved, because both places unwrap it with !!.
     */
    internal var objectTypeId: Long? = null
    internal lateinit var adapter: MetadataGroupAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only newInstance sets the id, and only on the instance it creates, so a recreated
        // fragment gets it back from the bundle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            objectTypeId = savedInstanceState!!.getLong("objectTypeId")
        }
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // The view model is resolved through Kodein with the hosting activity passed in, so it is
        // assigned anew each time the view is created.
        viewModel = with(activity).instance<DiscoverViewModel>().value

        val view = inflater!!.inflate(R.layout.fragment_resource_content, container, false)

        adapter = MetadataGroupAdapter(activity!!)

        view.findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = LinearLayoutManager(activity!!)
            adapter = this@ResourceContentFragment.adapter
        }

        // The block receives the resource state and the object-type state as a pair. If either is
        // still null, nothing changes and the views keep their current visibility.
        observeIfNotNull(viewModel.detailResource.zip(viewModel.objectType)) {
            val (resourceData, objectTypeData) = it

            if (resourceData != null && objectTypeData != null) {
                // loading has finished and has data

                if (resourceData.hasData() && objectTypeData.hasData()) {

                    // If no object type matches the id, the adapter is not updated and both
                    // indicators stay as they were.
                    val objectType: ObjectType? = objectTypeData!!.data!!.getById(objectTypeId!!)
                    val currentResource = resourceData!!.data!!

                    if (objectType != null) {
                        view.findViewById<ProgressBar>(R.id.pb_recycler_view).run {
                            visibility = View.GONE
                        }
                        view.findViewById<AppCompatImageButton>(R.id.ib_error_warning).run {
                            visibility = View.GONE
                        }

                        // The adapter receives the chosen type's metadata groups together with the
                        // resource they describe.
                        adapter.update(objectType.metadataGroups, currentResource)
                    }
                }
                // loading is still ongoing
                else if (resourceData.isLoading() || objectTypeData.isLoading()) {
                    // Branches are tested in order: data, then loading, then error. So if one
                    // source failed while the other is still loading, the spinner is shown and the
                    // warning button is not.
                    view.findViewById<ProgressBar>(R.id.pb_recycler_view).run {
                        visibility = View.VISIBLE
                    }
                    view.findViewById<AppCompatImageButton>(R.id.ib_error_warning).run {
                        visibility = View.GONE
                    }
                }
                // an error occurred during loading
                else if (resourceData.isError() || objectTypeData.isError()) {
                    view.findViewById<ProgressBar>(R.id.pb_recycler_view).run {
                        visibility = View.GONE
                    }
                    view.findViewById<AppCompatImageButton>(R.id.ib_error_warning).run {
                        visibility = View.VISIBLE
                    }
                    // The error message appears only when the warning button is tapped; each error
                    // emission replaces the previous listener.
                    view.findViewById<AppCompatImageButton>(R.id.ib_error_warning).setOnClickListener {
                        // The view is looked up at tap time, so if the fragment has no view by
                        // then, no snackbar appears.
                        this@ResourceContentFragment.view?.let{ v ->
                            val snackbar = Snackbar.make(v, getString(R.string.error_text_resourcecontent), Snackbar.LENGTH_LONG)
                            snackbar.show()
                        }
                    }
                }
            }
        }

        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the id that onCreate reads back after recreation.
        outState.putLong("objectTypeId", objectTypeId!!)
    }

    companion object {

        /**
         * Sets the id directly on the field rather than through fragment arguments, so it survives
         * recreation only through onSaveInstanceState.
         */
        fun newInstance(objectTypeId: Long): ResourceContentFragment {
            val fragment = ResourceContentFragment()
            fragment.objectTypeId = objectTypeId
            return fragment
        }
    }
}
