/*
 * Binds rows of a directory list and reacts to taps on them, for both resource rows and category
 * rows. Binding writes the title and teaser text, using empty or hidden fallbacks. It then loads
 * an image named in the item's metadata, and the bundled drawable is shown when there is no image
 * or when loading fails. A tap reads ids from the metadata and starts a resource or category
 * screen with them as extras. When the ids are missing the tap does nothing.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import at.torvaria.baselibrary.dao.model.Medium
import at.torvaria.baselibrary.extenstion.setImageURI
import at.torvaria.baselibrary.view.adapter.DirectoryViewAdapter
import at.torvaria.baselibrary.view.model.SimpleCategory
import at.torvaria.baselibrary.view.model.SimpleResource
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

class DiscoverDirectoryHandler(val activity: Activity) : DirectoryViewAdapter.OnBindViewToObjListener,
                                                         DirectoryViewAdapter.OnItemClickListener {

    override fun onBind(adapter: DirectoryViewAdapter, itemRes: SimpleResource, view: View, position: Int) {
        val title = view.findViewById<TextView>(R.id.tv_simply_resource_row_title)
        // A null name becomes an empty string, so a reused row never keeps the previous item's
        // title.
        title.text = itemRes.name ?: ""

        val subtitle = view.findViewById<TextView>(R.id.tv_simply_resource_subtitle)
        subtitle.text = itemRes.teaser ?: ""

        val sdv = view.findViewById<SimpleDraweeView>(R.id.sdv_simply_resource_row_icon)
        // The failure image covers loads that start but fail. The else branch below covers items
        // that have no image at all.
        sdv.hierarchy.setFailureImage(R.drawable.viaclaudia, ScalingUtils.ScaleType.CENTER_CROP)

        // Only the first entry is used. A missing "mediums" key, a value that is not a list, or an
        // empty list all lead to the fallback drawable.
        val medium = itemRes.metadata["mediums"] as? MutableList<Medium>?

        val file = medium?.firstOrNull()
        if (file != null) {
            view.findViewById<SimpleDraweeView>(R.id.sdv_simply_resource_row_icon).setImageURI(file.baseUrl, file.file,
                                                                                               activity)
        } else {
            view.findViewById<SimpleDraweeView>(R.id.sdv_simply_resource_row_icon).setActualImageResource(
                    R.drawable.viaclaudia, ScalingUtils.ScaleType.CENTER_CROP)
        }
    }

    override fun onBind(adapter: DirectoryViewAdapter, itemCat: SimpleCategory, isRoot: Boolean, view: View,
                        position: Int) {
        val title = view.findViewById<TextView>(R.id.tv_simply_category_row_title)
        title.text = itemCat.name ?: ""

        // The subtitle shows the teaser; a reused row of a category without one hides it.
        itemCat.teaser?.let {
            view.findViewById<TextView>(R.id.tv_simply_category_subtitle).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_simply_category_subtitle).text = it
        } ?: run { view.findViewById<TextView>(R.id.tv_simply_category_subtitle).visibility = View.GONE }

        val sdv = view.findViewById<SimpleDraweeView>(R.id.sdv_simply_category_row_bg)
        sdv.hierarchy.setFailureImage(R.drawable.viaclaudia, ScalingUtils.ScaleType.CENTER_CROP)

        val filename = itemCat.metadata["background_file_name"] as? String

        if (filename != null) {
            // Category backgrounds store only a file name, so the base URL comes from a string
            // resource, unlike resource rows, whose medium carries its own base URL.
            val baseUrl = activity.getString(R.string.baseurl_contwise_maps_medium_image)
            view.findViewById<SimpleDraweeView>(R.id.sdv_simply_category_row_bg).setImageURI(baseUrl, filename,
                                                                                             activity)
        } else {
            view.findViewById<SimpleDraweeView>(R.id.sdv_simply_category_row_bg).setActualImageResource(
                    R.drawable.viaclaudia, ScalingUtils.ScaleType.CENTER_CROP)
        }
    }

    override fun onClick(adapter: DirectoryViewAdapter, itemRes: SimpleResource, view: View, position: Int) {
        // An id that is absent, not a Long, or -1 counts as missing.
        val resId = itemRes.metadata["resource_id"] as? Long
        val objectTypeId = itemRes.metadata["object_type_id"] as? Long
        // Both ids are needed; if either one is missing, the tap is ignored and no screen opens.
        if (resId == null || resId == -1L || objectTypeId == null || objectTypeId == -1L) return

        val intent = Intent(activity, ResourceContentActivity::class.java)
        // Extras are keyed by the enum constant names, so the receiving activity must read them
        // under the same names.
        intent.putExtra(IntentParameters.ResId.name, resId)
        intent.putExtra(IntentParameters.ObjectTypeId.name, objectTypeId)
        activity.startActivity(intent)
    }

    override fun onClick(adapter: DirectoryViewAdapter, itemCat: SimpleCategory, view: View, position: Int) {
        // A category without a Long "id" entry in its metadata is ignored when tapped.
        val catId = itemCat.metadata["id"] as? Long ?: return

        val intent = Intent(activity, DiscoverListActivity::class.java)
        intent.putExtra(IntentParameters.CatId.name, catId)
        activity.startActivity(intent)
    }
}
