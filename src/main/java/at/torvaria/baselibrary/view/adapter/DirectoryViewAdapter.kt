/*
 * Shows categories and resources in one RecyclerView list, categories first, each with its own
 * layout and view type. Callers supply the full lists through updateCategory, updateResouce or
 * addCategories, and these also reset the filtered lists. Every count, position lookup and bind
 * reads only those filtered lists. filter runs two Android Filter instances that build new
 * filtered lists off the UI thread and swap them in when they publish. OnBindViewToObjListener
 * fills each row, OnItemClickListener receives clicks, and OnFilterListener may replace the
 * default name match.
 */
package at.torvaria.baselibrary.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.extenstion.inflate
import at.torvaria.baselibrary.view.model.SimpleCategory
import at.torvaria.baselibrary.view.model.SimpleResource

/**
 * The casts of holders and of FilterResults.values are unchecked. The holder casts hold because
 * getItemViewType and onCreateViewHolder use the same two type constants.
 */
@Suppress("UNCHECKED_CAST")
class DirectoryViewAdapter(
    private var itemRes: MutableList<SimpleResource> = ArrayList(),
    private var itemCat: MutableList<SimpleCategory> = ArrayList(),
    private var bindViewToObjListener: OnBindViewToObjListener? = null,
    private var itemClickListener: OnItemClickListener? = null,
    private var filterListener: OnFilterListener? = null,
    @LayoutRes var layoutRes: Int,
    @LayoutRes var layoutCat: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed to OnBindViewToObjListener with each category; only updateCategory sets it.
     */
    private var isCatRoot = false
    /**
     * The filtered lists are what the adapter displays. They start as the same objects as the full
     * lists until an update or a filter replaces them.
     */
    private var itemResFiltered: List<SimpleResource> = itemRes
    private var itemCatFiltered: List<SimpleCategory> = itemCat

    companion object {
        const val CATEGORY_TYPE = 0
        const val RESOURCE_TYPE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            CATEGORY_TYPE -> CategoryViewHolder(parent.inflate(layoutCat, false))
            RESOURCE_TYPE -> ResourceViewHolder(parent.inflate(layoutRes, false))
            else -> throw IllegalStateException("Illegal view type")
        }

    /**
     * Categories and resources are laid end to end, so 3 categories and 5 resources give 8 rows.
     */
    override fun getItemCount(): Int = itemCatFiltered.size + itemResFiltered.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            CATEGORY_TYPE -> (holder as CategoryViewHolder).bind(itemCatFiltered[getSuitableIntex(position)])
            RESOURCE_TYPE -> (holder as ResourceViewHolder).bind(itemResFiltered[getSuitableIntex(position)])
            else -> throw RuntimeException("the holder is neither $CATEGORY_TYPE nor $RESOURCE_TYPE")
        }
    }

    /**
     * Every position below the category count is a category, and the rest are resources.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < itemCatFiltered.size)
            CATEGORY_TYPE
        else
            RESOURCE_TYPE
    }

    /**
     * Replaces the full resource list and shows it unfiltered, so any active resource filter is
     * dropped.
     */
    fun updateResouce(itemRes: List<SimpleResource>) {
        this.itemRes = itemRes.toMutableList()
        itemResFiltered = itemRes
        this.notifyDataSetChanged()
    }

    /**
     * isRoot defaults to false, so a call without it clears an earlier root flag.
     */
    fun updateCategory(itemCat: List<SimpleCategory>, isRoot: Boolean = false) {
        this.isCatRoot = isRoot
        this.itemCat = itemCat.toMutableList()
        itemCatFiltered = itemCat
        this.notifyDataSetChanged()
    }

    /**
     * Appends to the full category list and then shows that whole list, so any active category
     * filter is dropped.
     */
    fun addCategories(itemCat: List<SimpleCategory>) {
        this.itemCat.addAll(itemCat)
        itemCatFiltered = this.itemCat
        this.notifyDataSetChanged()
    }

    /**
     * Maps an adapter position to an index within its own list. With 3 categories, position 2 is
     * category 2 and position 4 is resource 1.
     */
    private fun getSuitableIntex(position: Int): Int =
        if (position >= itemCatFiltered.size)
            position - itemCatFiltered.size
        else
            position

    /**
     * All four methods have empty defaults, so an implementer overrides only the events it needs.
     */
    interface OnItemClickListener {
        fun onClick(adapter: DirectoryViewAdapter, itemCat: SimpleCategory, view: View, position: Int) {}
        fun onClick(adapter: DirectoryViewAdapter, itemRes: SimpleResource, view: View, position: Int) {}
        fun onLongClick(adapter: DirectoryViewAdapter, itemCat: SimpleCategory, view: View, position: Int) {}
        fun onLongClick(adapter: DirectoryViewAdapter, itemRes: SimpleResource, view: View, position: Int) {}
    }

    /**
     * Returning true keeps the item. When a listener is set it alone decides, and the default name
     * match is skipped.
     */
    interface OnFilterListener {
        fun onFilder(adapter: DirectoryViewAdapter, itemCat: SimpleCategory, charSearch: String): Boolean
        fun onFilder(adapter: DirectoryViewAdapter, itemRes: SimpleResource, charSearch: String): Boolean
    }

    /**
     * Fills a row's views. The category variant also gets the root flag from updateCategory.
     */
    interface OnBindViewToObjListener {
        fun onBind(adapter: DirectoryViewAdapter, itemCat: SimpleCategory, isRoot: Boolean, view: View, position: Int)
        fun onBind(adapter: DirectoryViewAdapter, itemRes: SimpleResource, view: View, position: Int)
    }

    inner class CategoryViewHolder(val view: View) : BaseViewHolder<SimpleCategory>(view), View.OnClickListener, View.OnLongClickListener {

        override fun onClick(v: View) {
            // A holder that is being removed or rebound has no position to report.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            itemClickListener?.onClick(this@DirectoryViewAdapter, itemCatFiltered[getSuitableIntex(adapterPosition)], v, adapterPosition)
        }

        override fun onLongClick(v: View): Boolean {
            if (adapterPosition == RecyclerView.NO_POSITION) return false
            itemClickListener?.onLongClick(this@DirectoryViewAdapter, itemCatFiltered[getSuitableIntex(adapterPosition)], v, adapterPosition)
            // Returning false leaves the long press unconsumed.
            return false
        }

        /**
         * Binding registers this holder as the view's click and long-click handler. It reads the
         * item again from the filtered list at the current adapter position.
         */
        override fun bind(item: SimpleCategory, renderType: Int) {
            view.setOnLongClickListener(this)
            view.setOnClickListener(this)
            bindViewToObjListener?.onBind(this@DirectoryViewAdapter, itemCatFiltered[getSuitableIntex(adapterPosition)], isCatRoot, view, adapterPosition)
        }
    }

    inner class ResourceViewHolder(val view: View) : BaseViewHolder<SimpleResource>(view), View.OnClickListener, View.OnLongClickListener {

        override fun onClick(v: View) {
            // A holder that is being removed or rebound has no position to report.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            itemClickListener?.onClick(this@DirectoryViewAdapter, itemResFiltered[getSuitableIntex(adapterPosition)], v, adapterPosition)
        }

        override fun onLongClick(v: View): Boolean {
            if (adapterPosition == RecyclerView.NO_POSITION) return false
            itemClickListener?.onLongClick(this@DirectoryViewAdapter, itemResFiltered[getSuitableIntex(adapterPosition)], v, adapterPosition)
            // Returning false leaves the long press unconsumed.
            return false
        }

        /**
         * Same binding as for categories, without the root flag.
         */
        override fun bind(item: SimpleResource, renderType: Int) {
            view.setOnLongClickListener(this)
            view.setOnClickListener(this)
            bindViewToObjListener?.onBind(this@DirectoryViewAdapter, itemResFiltered[getSuitableIntex(adapterPosition)], view, adapterPosition)
        }
    }

    /**
     * Each Filter runs its filtering on a worker thread and publishes on the UI thread. The two
     * lists therefore update separately, and each publish refreshes the whole list.
     */
    fun filter(charSearch: String?) {
        ResourceFilter().filter(charSearch)
        CategoryFilter().filter(charSearch)
    }

    inner class ResourceFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null or empty search restores the full list. Otherwise a set filterListener
            // decides each item; without one, the item matches if its name contains the search
            // text, ignoring case, and an item with a null name never matches.
            // This runs on a worker thread, so the result stays local until publishResults.
            val filtered = if (constraint.isNullOrEmpty())
                itemRes
            else {
                val charSearch = constraint.toString()
                itemRes.filter {
                    filterListener?.onFilder(this@DirectoryViewAdapter, it, charSearch) ?: (it.name?.contains(charSearch, true)
                        ?: false)
                }
            }

            return FilterResults().apply { values = filtered }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // The displayed list is replaced only here, on the UI thread, after filtering has
            // finished.
            itemResFiltered = results!!.values as List<SimpleResource>
            notifyDataSetChanged()
        }
    }

    inner class CategoryFilter : Filter() {
        /**
         * Same matching rule as ResourceFilter, applied to the full category list.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filtered =
                if (constraint.isNullOrEmpty())
                    itemCat
                else {
                    val charSearch = constraint.toString()
                    itemCat.filter {
                        filterListener?.onFilder(this@DirectoryViewAdapter, it, charSearch)
                            ?: (it.name?.contains(charSearch, true) ?: false)
                    }
                }

            return FilterResults().apply { values = filtered }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A null or empty search publishes the full category list itself, not a copy.
            itemCatFiltered = results!!.values as List<SimpleCategory>
            notifyDataSetChanged()
        }
    }
}
