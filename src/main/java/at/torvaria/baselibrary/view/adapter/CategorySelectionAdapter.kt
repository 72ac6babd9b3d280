package at.torvaria.baselibrary.view.adapter

import android.content.Context
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import at.torvaria.baselibrary.dao.Category
import at.torvaria.baselibrary.extenstion.inflate
import at.torvaria.baselibrary.util.NodeBox

import java.util.ArrayList

/**
 * Multiple select adapter.
 *
 * Use this adapter to show all categories in your application.
 * The category item can be selected (selecting is done via shared preference)
 * if you use the CATEGORY_TYPE for the viewtype.
 */
class CategorySelectionAdapter(
        private val context: Context,
        private var itemCat: MutableList<NodeBox<Category>> = ArrayList(),
        private var bindViewToObjListener: OnBindViewToObjListener? = null,
        private var itemClickListener: OnItemClickListener? = null,
        private var filterListener: OnFilterListener? = null,
        @LayoutRes var layoutCat: Int)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * CATEGORY_TYPE is the only view type produced. Selected ids live under one key in the default
     * shared preferences, so every adapter instance shares one selection.
     */
    companion object {
        const val CATEGORY_TYPE = 0
        const val SELECTED_CATEGORY_PREF_KEY = "gs_app_selected_category"
    }

    /**
     * This is the list the RecyclerView shows; every position is an index into it, not into
     * itemCat.
     */
    private var itemCatFiltered: List<NodeBox<Category>>
    private var isCatRoot = false
    private val pref = PreferenceManager.getDefaultSharedPreferences(context)

    init {
        // Starts as the same list as itemCat, so the full list is shown until a filter runs.
        itemCatFiltered = itemCat
    }

    fun getSelectedCatId(): List<Long> {
        val stringSet = pref.getStringSet(SELECTED_CATEGORY_PREF_KEY, mutableSetOf<String>())
        // Ids are stored as decimal strings, e.g. 42L as "42"; an entry that is not a number would
        // throw here. Returns an empty list when nothing is selected.
        return stringSet?.map { s -> s.toLong() } ?: emptyList()
    }

    fun selectedCatId(id: Long) {
        // The set returned by SharedPreferences must not be modified, so a copy is stored
        val stringSet = pref.getStringSet(SELECTED_CATEGORY_PREF_KEY, mutableSetOf<String>())?.toMutableSet()
        val editor = pref.edit()
        // Adding an id that is already selected leaves the set unchanged.
        stringSet?.add(id.toString())
        editor.putStringSet(SELECTED_CATEGORY_PREF_KEY, stringSet)
        // commit writes synchronously, so the new selection is stored before this returns.
        editor.commit()
    }

    fun deselectedCatId(id: Long) {
        // The set returned by SharedPreferences must not be modified, so a copy is stored
        val stringSet = pref.getStringSet(SELECTED_CATEGORY_PREF_KEY, mutableSetOf<String>())?.toMutableSet()
        val editor = pref.edit()
        // Removing an id that is not selected is a no-op, but the set is still written back.
        stringSet?.remove(id.toString())
        editor.putStringSet(SELECTED_CATEGORY_PREF_KEY, stringSet)
        editor.commit()
    }

    fun isCatSelected(id : Long) : Boolean {
        val catId = id.toString()
        val selectedCat = pref.getStringSet(SELECTED_CATEGORY_PREF_KEY, mutableSetOf<String>())
        // Matches on the string form of the id, the same form selectedCatId stores.
        return selectedCat?.contains(catId) ?: false
    }

    /**
     * Returns RecyclerView.ViewHolder whenever new ViewHolder needed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CATEGORY_TYPE -> {
                CategoryViewHolder(parent.inflate(layoutCat, false))
            }
            else -> {
                // Only reachable if getItemViewType starts returning something other than
                // CATEGORY_TYPE.
                throw IllegalStateException("Illegal view type")
            }
        }
    }

    /**
     * Returns an int which is CATEGORY_TYPE (0).
     */
    override fun getItemViewType(position: Int): Int = CATEGORY_TYPE

    /**
     * Returns an int which is the current size of the category.
     */
    override fun getItemCount() = itemCatFiltered.size

    /**
     * Replaces the content of a view when recycling it with the item
     * of the itemCatFiltered at position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            CATEGORY_TYPE -> {
                val viewHolder = holder as CategoryViewHolder
                viewHolder.bind(itemCatFiltered[position])
            }
            else -> {
                throw RuntimeException("the holder is neither 0 nor 1")
            }
        }
    }

    /**
     * Updates the current item category and notifies the recycler view.
     */
    fun updateCategory(itemCat: List<NodeBox<Category>>) {
        // A mutable copy is kept so later addCategories calls do not change the caller's list. Any
        // active filter is dropped and all items are shown.
        this.itemCat = itemCat.toMutableList()
        itemCatFiltered = itemCat
        notifyDataSetChanged()
    }

    /**
     * Adds new item category to already existing item category and notifies the recycler view.
     */
    fun addCategories(itemCat: List<NodeBox<Category>>) {
        this.itemCat.addAll(itemCat)
        itemCatFiltered = this.itemCat
        notifyDataSetChanged()
    }

    /**
     * Filters the category with the search text and notifies the recycler view.
     */
    fun filter(charSearch: String?) {
        // Filter runs performFiltering on a worker thread and publishResults on the main thread,
        // so the list refresh happens on the UI thread.
        val filter = CategoryFilter()
        filter.filter(charSearch)
    }

    /**
     * Listener for the the filtering of text constraints.
     */
    inner class CategoryFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // This runs on a worker thread, so the result stays local until publishResults shows
            // it on the main thread.
            val filtered: List<NodeBox<Category>>
            // A null or empty search shows every item.
            if (constraint == null || constraint.isEmpty()) {
                filtered = itemCat
            } else {
                val filterPattern = constraint.toString()

                val categoryFiltered = ArrayList<NodeBox<Category>>()
                for (itemCat in itemCat) {
                    // A set listener decides the match; otherwise it is a case-insensitive
                    // substring match on the name, and a null name never matches.
                    val constraint = filterListener?.onFilder(this@CategorySelectionAdapter, itemCat, filterPattern)
                            ?: (itemCat.value.name?.contains(filterPattern, true) == true)
                    if (constraint) {
                        categoryFiltered.add(itemCat)
                    }
                }
                filtered = categoryFiltered
            }

            val filterResults = FilterResults()
            filterResults.values = filtered

            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // performFiltering always stores a List<NodeBox<Category>> in values, which is what
            // this cast relies on.
            itemCatFiltered = results!!.values as List<NodeBox<Category>>

            notifyDataSetChanged()
        }
    }

    /**
     * Interface for all click listeners of the CategoryViewHolder.
     *
     * Implement this interface to use all the functions.
     * These functions are called from the CategoryViewHolder.
     */
    interface OnItemClickListener {
        /**
         * See view by short click.
         */
        fun onClick(adapter: CategorySelectionAdapter, itemCat: NodeBox<Category>, view: View, position: Int) {}

        /**
         * See view by long click.
         */
        fun onLongClick(adapter: CategorySelectionAdapter, itemCat: NodeBox<Category>, view: View, position: Int) {}
    }

    /**
     * Interface for binding a view to an object in the CategoryViewHolder.
     *
     * Implement this interface to use the function.
     * The function is called from the CategoryViewHolder.
     */
    interface OnBindViewToObjListener {
        /**
         * This function is called when the item is bound to the view.
         */
        fun onBind(adapter: CategorySelectionAdapter, itemCat: NodeBox<Category>, view: View, position: Int)
    }

    /**
     * Interface for filtering the items from the RecyclerView.
     *
     * Implement this interface to use the function.
     * The function is called from the Filter.
     */
    interface OnFilterListener {
        /**
         * Returns true if the category matches the search text.
         */
        fun onFilder(adapter: CategorySelectionAdapter, itemCat: NodeBox<Category>, charSearch: String): Boolean
    }

    /**
     * Custom data holder for each item from the RecyclerView.
     *
     * It contains a rootView and is possible to bind a category to the ViewHolder.
     */
    inner class CategoryViewHolder(val view: View)
        : BaseViewHolder<NodeBox<Category>>(view), View.OnClickListener, View.OnLongClickListener {

        override fun bind(item: NodeBox<Category>, renderType: Int) {
            with(view) {
                // Set on every bind; a recycled holder's listeners are replaced, not added to.
                setOnClickListener(this@CategoryViewHolder)
                setOnLongClickListener(this@CategoryViewHolder)
            }

            val itemCat = itemCatFiltered[adapterPosition]
            bindViewToObjListener?.onBind(this@CategorySelectionAdapter, itemCat, view, adapterPosition)
        }

        override fun onClick(v: View) {
            // A holder that is being removed or rebound has no position to report.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            itemClickListener?.onClick(this@CategorySelectionAdapter, itemCatFiltered[adapterPosition], v, adapterPosition)
        }

        override fun onLongClick(v: View): Boolean {
            if (adapterPosition == RecyclerView.NO_POSITION) return false
            itemClickListener?.onLongClick(this@CategorySelectionAdapter, itemCatFiltered[adapterPosition], v, adapterPosition)

            // Returning false leaves the long click unconsumed, so a normal click can still follow
            // on release.
            return false
        }
    }
}
