/*
 * Flattens sections, each with an optional header and footer, into the flat position list that
 * RecyclerView uses. getItemCount rebuilds a TypeMap per position from the subclass counts and
 * view types. getItemViewType returns the position itself, so creation and binding both look up
 * that list and dispatch to the header, footer or item callbacks. The mapping must be built by a
 * count query before any position lookup.
 */
package at.torvaria.baselibrary.variousrecyclerview.sectionadapter

import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class SectionedRecyclerViewAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    enum class ListComponent {
        HEADER,
        FOOTER,
        ITEM
    }

    /**
     * One flattened position: its row kind, the view type the subclass gave it, and the section
     * and row it came from.
     */
    data class TypeMap(
        var component: ListComponent,
        var viewType: Int,
        var indexPath: IndexPath
    )

    /**
     * Indexed by adapter position and replaced wholesale on every getItemCount call.
     */
    private var typeMapList: ArrayList<TypeMap> = ArrayList<TypeMap>()

    /**
     * Set only through setLayoutManager; while null, onBindViewHolder leaves layout params
     * untouched.
     */
    private var mLayoutManager: GridLayoutManager? = null

    abstract fun getSectionCount(): Int

    abstract fun getItemCount(section: Int): Int

    private fun isHeader(position: Int): Boolean {
        return typeMapList[position].component == ListComponent.HEADER
    }

    private fun isFooter(position: Int): Boolean {
        return typeMapList[position].component == ListComponent.FOOTER
    }

    private fun isItem(position: Int): Boolean {
        return typeMapList[position].component == ListComponent.ITEM
    }

    fun setLayoutManager(lm: GridLayoutManager) {
        mLayoutManager = lm
        // Header positions take all spanCount columns, so each header fills a whole row; footers
        // and items take one span each.
        lm.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (isHeader(position)) mLayoutManager!!.spanCount else 1
            }
        })
    }

    /**
     * Walks the sections in order and adds the header, then each row, then the footer. Example:
     * section 0 has a header and 2 items, and section 1 has 1 item and a footer. The result is H0,
     * I(0,0), I(1,0), I(0,1), F1, which is five positions.
     */
    private fun updateTypMapping() {
        typeMapList = run {
            val list: ArrayList<TypeMap> = ArrayList()
            var componentPosition = 0

            // Repeats once per section; a count of zero or below gives an empty range and adds
            // nothing.
            repeat((0 until getSectionCount()).count()) {
                val section = it

                // A null view type means no header position for this section; the footer below
                // follows the same rule.
                getHeaderViewType(section)?.let {
                    list.add(TypeMap(ListComponent.HEADER, it, IndexPath(componentPosition, section)))
                }

                repeat((0 until getItemCount(section)).count()) {
                    val row = it
                    list.add(TypeMap(ListComponent.ITEM, getItemViewType(row, section), IndexPath(row, section)))
                }

                getFooterViewType(section)?.let {
                    list.add(TypeMap(ListComponent.FOOTER, it, IndexPath(componentPosition, section)))
                }
            }
            ArrayList(list)
        }
    }

    // Every position is its own view type, so onCreateViewHolder can look up the position's TypeMap.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    abstract fun getItemViewType(row: Int, section: Int): Int

    /**
     * A non-null value here requires overriding onCreateHeaderViewHolder, whose default throws.
     */
    open fun getHeaderViewType(section: Int): Int? {
        return null
    }

    open fun getFooterViewType(section: Int): Int? {
        return null
    }

    open fun onCreateHeaderViewHolder(parent: ViewGroup, section: Int): VH {
        throw IllegalStateException("must be overwritten if header type is set")
    }

    open fun onCreateFooterViewHolder(parent: ViewGroup, section: Int): VH {
        throw IllegalStateException("must be overwritten if footer type is set")
    }

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): VH

    open fun onBindHeaderViewHolder(holder: VH, viewType: Int, section: Int) {}

    open fun onBindFooterViewHolder(holder: VH, viewType: Int, section: Int) {}

    abstract fun onBindItemViewHolder(holder: VH, viewType: Int, indexPath: IndexPath)

    /**
     * Rebuilding on each count query keeps the position lookups in step with the subclass's
     * current counts.
     */
    override fun getItemCount(): Int {
        updateTypMapping()
        return typeMapList.size
    }

    /**
     * These lookups index typeMapList directly, so a position outside the current mapping throws
     * instead of returning null.
     */
    fun getIndexPathOfPosition(position: Int): IndexPath? {
        return typeMapList[position].indexPath
    }

    fun getViewTypOfPosition(position: Int): Int? {
        return typeMapList[position].viewType
    }

    fun getTypeMetaPosition(position: Int): TypeMap? {
        return typeMapList[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // viewType is the adapter position, so it indexes the TypeMap. Items receive the subclass
        // view type, while headers and footers receive only their section.
        val listItem = getTypeMetaPosition(viewType)!!
        return when (listItem.component) {
            ListComponent.HEADER -> onCreateHeaderViewHolder(parent, listItem.indexPath.section)
            ListComponent.FOOTER -> onCreateFooterViewHolder(parent, listItem.indexPath.section)
            ListComponent.ITEM -> onCreateItemViewHolder(parent, listItem.viewType)
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val listItem = getTypeMetaPosition(position)!!

        // Grid params are copied into staggered-grid params so that isFullSpan can be set. Params
        // of any other class give null, and the view's params are left unchanged.
        if (mLayoutManager != null) {
            var layoutParams = if (holder.itemView.layoutParams is GridLayoutManager.LayoutParams)
                StaggeredGridLayoutManager.LayoutParams(holder.itemView.layoutParams as GridLayoutManager.LayoutParams)
            else
                if (holder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams)
                    holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
                else null

            when (listItem.component) {
                ListComponent.HEADER -> layoutParams?.isFullSpan = true
                ListComponent.FOOTER -> layoutParams?.isFullSpan = true
                ListComponent.ITEM -> layoutParams?.isFullSpan = false
            }
            layoutParams?.let { holder.itemView.layoutParams = it }
        }

        // Headers and footers are bound with their section only; items receive the full IndexPath.
        val listItemPosition = getTypeMetaPosition(position)!!

        return when (listItem.component) {
            ListComponent.HEADER -> onBindHeaderViewHolder(holder, listItemPosition.viewType, listItemPosition.indexPath.section)
            ListComponent.FOOTER -> onBindFooterViewHolder(holder, listItemPosition.viewType, listItemPosition.indexPath.section)
            ListComponent.ITEM -> onBindItemViewHolder(holder, listItemPosition.viewType, listItemPosition.indexPath)
        }
    }
}
