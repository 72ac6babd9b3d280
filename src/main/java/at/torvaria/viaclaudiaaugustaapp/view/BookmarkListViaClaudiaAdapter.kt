/*
 * Shows a bookmarked route as a RecyclerView list: a start row, one row per resource, then a
 * target row. The resources are the linked list followed by the watch list, joined into itemRes
 * whenever either list is replaced. The target resource is kept apart and only read when its row
 * binds. getItemViewType picks the row kind from the position alone, onBindViewHolder maps
 * resource rows back to itemRes by subtracting one, and the inner ViewHolder fills icon and title
 * and forwards clicks to the optional listener.
 */
package at.torvaria.viaclaudiaaugustaapp.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.extenstion.getComaptDrawable
import at.torvaria.baselibrary.extenstion.inflate
import at.torvaria.baselibrary.view.adapter.BaseViewHolder
import at.torvaria.viaclaudiaaugustaapp.R

/**
 * context is used only to load drawables and strings while binding. All three row kinds inflate
 * the same layout, which can be swapped through the layout field before rows are created.
 */
class BookmarkListViaClaudiaAdapter(val context: Context,
                                    private var linkedResource: List<Resource> = emptyList(),
                                    private var watchResource: List<Resource> = emptyList(),
                                    private var targetCityResource: Resource? = null,
                                    private var itemClickListener: OnItemClickListener? = null,
                                    @LayoutRes var layout: Int = R.layout.bookmark_resource_row) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built from the constructor lists at construction and rebuilt after either list changes,
     * since getItemCount and onBindViewHolder read only this list.
     */
    private var itemRes = sortResourceItem()

    /**
     * View type codes returned by getItemViewType and passed to bind as the render type.
     */
    companion object {
        const val START_TYPE = 0
        const val TARGET_TYPE = 1
        const val RESOURCE_TYPE = 2

    }

    /**
     * Joins linked then watched resources, each in its given order, into a new list; nothing is
     * sorted or deduplicated, so a resource in both lists appears twice.
     */
    private fun sortResourceItem(): List<Resource> {
        return mutableListOf<Resource>().apply {
            addAll(this@BookmarkListViaClaudiaAdapter.linkedResource)
            addAll(this@BookmarkListViaClaudiaAdapter.watchResource)

        }
    }

    /**
     * itemRes is rebuilt before notifying, so the row count and positions RecyclerView reads match
     * the new data.
     */
    fun updateLinkedResource(resource: List<Resource>) {
        this@BookmarkListViaClaudiaAdapter.linkedResource = resource
        itemRes = sortResourceItem()
        notifyDataSetChanged()
    }

    fun updateWatchResource(resource: List<Resource>) {
        this@BookmarkListViaClaudiaAdapter.watchResource = resource
        itemRes = sortResourceItem()
        notifyDataSetChanged()
    }

    /**
     * The target resource is not part of itemRes, so only a rebind is needed; while it is null the
     * title falls back to a string resource.
     */
    fun updateTargetCityResource(resource: Resource) {
        this@BookmarkListViaClaudiaAdapter.targetCityResource = resource
        notifyDataSetChanged()
    }

    /**
     * The three view types share one layout and one holder class and differ only in what bind
     * writes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            START_TYPE -> {
                val view = parent.inflate(layout, false)
                ViewHolder(view)
            }
            TARGET_TYPE -> {
                val view = parent.inflate(layout, false)
                ViewHolder(view)
            }
            RESOURCE_TYPE -> {
                val view = parent.inflate(layout, false)
                ViewHolder(view)
            }
            else -> {
                throw IllegalStateException("Illegal view type")
            }
        }

    }

    // Start and target rows are added around the resource rows
    override fun getItemCount(): Int {
        // With no resources the list shows nothing, not even start and target rows. Example: two
        // linked and one watched resource give 3 + 2 = 5 rows.
        when (itemRes.isEmpty()) {
            false -> {
                return itemRes.size.plus(2)
            }
            true -> {
                return 0
            }
        }
    }

    /**
     * The start row takes position 0, so each resource row sits one position below its itemRes
     * index: with 5 rows, positions 1 to 3 read itemRes[0] to itemRes[2]. The start row binds
     * null, so its clicks report a null item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.getItemViewType()) {
            START_TYPE -> {
                (holder as ViewHolder).bind(null, START_TYPE)
            }
            TARGET_TYPE -> {
                (holder as ViewHolder).bind(this.targetCityResource, TARGET_TYPE)
            }
            RESOURCE_TYPE -> {
                (holder as ViewHolder).bind(itemRes.get(position - 1), RESOURCE_TYPE)
            }
            else -> {
                throw RuntimeException("the holder is neither $START_TYPE nor $TARGET_TYPE")
            }
        }

    }

    /**
     * Position 0 is the start row and the last position, taken from the current itemCount, is the
     * target row; every position between is a resource row.
     */
    override fun getItemViewType(position: Int): Int {
        when {
            position == 0 -> {
                return START_TYPE
            }
            position == (itemCount - 1) -> {
                return TARGET_TYPE
            }
            else -> {
                return RESOURCE_TYPE
            }
        }
    }

    /**
     * Both methods have empty default bodies, so a listener overrides only what it needs. The
     * position counts the start row as 0.
     */
    interface OnItemClickListener {
        fun onClick(adapter: BookmarkListViaClaudiaAdapter, itemRes: Resource?, view: View, position: Int) {}
        fun onLongClick(adapter: BookmarkListViaClaudiaAdapter, itemRes: Resource?, view: View, position: Int) {}
    }

    inner class ViewHolder constructor(val view: View) : BaseViewHolder<Resource?>(view), View.OnClickListener,
        View.OnLongClickListener {

        /**
         * The resource last bound, handed to the listener on click; null for the start row, and
         * for the target row while no target is set.
         */
        var item: Resource? = null

        override fun bind(item: Resource?, renderType: Int) {
            this.item = item
            view.setOnLongClickListener(this)
            view.setOnClickListener(this)

            // Each branch overwrites both icon and title, so a recycled holder keeps nothing from
            // its previous row kind.
            when (renderType) {
                START_TYPE -> {
                    view.findViewById<ImageView>(R.id.iv_bookmark_resource_row_icon).apply {
                        this.setImageDrawable(this@BookmarkListViaClaudiaAdapter.context.getComaptDrawable(R.drawable.ic_startpunkt))
                    }
                    view.findViewById<TextView>(R.id.tv_bookmark_resource_row_title).apply {
                        this.text = this@BookmarkListViaClaudiaAdapter.context.getString(R.string.title_bookmark_row_start_route)
                    }
                }
                TARGET_TYPE -> {
                    view.findViewById<ImageView>(R.id.iv_bookmark_resource_row_icon).apply {
                        this.setImageDrawable(this@BookmarkListViaClaudiaAdapter.context.getComaptDrawable(R.drawable.ic_zielpunkt))
                    }
                    view.findViewById<TextView>(R.id.tv_bookmark_resource_row_title).apply {
                        this.text = item?.name ?: this@BookmarkListViaClaudiaAdapter.context.getString(R.string.title_bookmark_row_target_route)
                    }
                }
                RESOURCE_TYPE -> {
                    view.findViewById<ImageView>(R.id.iv_bookmark_resource_row_icon).apply {
                        this.setImageDrawable(this@BookmarkListViaClaudiaAdapter.context.getComaptDrawable(R.drawable.ic_kilometer_null))
                    }
                    view.findViewById<TextView>(R.id.tv_bookmark_resource_row_title).apply {
                        // A resource without a name shows an empty title.
                        this.text = item?.name ?: ""
                    }
                }


            }

        }


        override fun onClick(v: View) {
            // adapterPosition is RecyclerView.NO_POSITION when the row is being removed as the
            // click arrives.
            itemClickListener?.onClick(this@BookmarkListViaClaudiaAdapter, item, v, adapterPosition)

        }

        /**
         * Returning false leaves the long press unconsumed, so Android also delivers onClick when
         * the finger lifts and the listener gets both calls.
         */
        override fun onLongClick(v: View): Boolean {
            itemClickListener?.onLongClick(this@BookmarkListViaClaudiaAdapter, item, v, adapterPosition)
            return false
        }


    }


}
