/*
 * Shows resource metadata as a list of cards, one per metadata group, with a fixed description
 * group always first and the visible groups after it. Each card holds a nested RecyclerView filled
 * by MetadataAdapter, and every nested list shares one recycled view pool. getMetadataGroup turns
 * an adapter position into a group for both binding and clicks, counting the fixed groups first.
 * update replaces only the visible groups and the resource, then redraws every card. Clicks and
 * long clicks go to the optional listener together with the group and its position.
 */
package at.torvaria.viaclaudiaaugustaapp.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.dao.model.ObjectType
import at.torvaria.baselibrary.dao.model.allVisibleMetadataGroups
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.extenstion.inflate
import at.torvaria.baselibrary.view.adapter.BaseViewHolder
import at.torvaria.viaclaudiaaugustaapp.R

/**
 * The nested MetadataAdapter gets itemRes, which stays null until update is called. The inner
 * lists are inflated from layoutMetadataGroup, which callers may change before any view holder is
 * created.
 */
class MetadataGroupAdapter(
    context: Context,
    private var metadataGroups: List<ObjectType.MetadataGroup> = ArrayList(),
    private var itemRes: Resource? = null,
    private var itemClickListener: OnItemClickListener? = null,
    @param:LayoutRes @field:LayoutRes
    var layoutMetadataGroup: Int = R.layout.resource_metadata_group_card
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        /**
         * list view type
         */
        const val METADATA_GROUP_TYPE = 0
    }

    /**
     * recycle view pool for metadata
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    private var realisableAndVisbleMetadataGroups: MutableList<ObjectType.MetadataGroup> = metadataGroups.allVisibleMetadataGroups.toMutableList()
    /**
     * Holds only the description group added in init, so that group sits at adapter position 0.
     * update never changes this list.
     */
    private var fixMetadataGroups: MutableList<ObjectType.MetadataGroup> = mutableListOf()

    /**
     * init
     */
    init {

        // fixed description group, shown before the visible metadata groups
        fixMetadataGroups.add(
            0,
            ObjectType.MetadataGroup(
                listOf(ObjectType.Metadata(null, 1, null, null, null, -1, "formatted_text_box_content_by_resouce")),
                1,
                context.getString(R.string.name_metadatagroup_description),
                null
            )
        )
    }

    /**
     * With one fixed group, position 0 returns the description group and position 3 returns
     * visible index 2. A position at or beyond getItemCount() throws IndexOutOfBoundsException.
     */
    private fun getMetadataGroup(position: Int) : ObjectType.MetadataGroup{
        return if(position<fixMetadataGroups.size){
            fixMetadataGroups[position]
        }
        else{
            realisableAndVisbleMetadataGroups[position-fixMetadataGroups.size]
        }
    }
    /**
     * update adapter data
     */
    fun update(
        metadataGroups: List<ObjectType.MetadataGroup>,
        itemRes: Resource
    ) {
        // The list is cleared and refilled in place, so the fixed groups and their positions stay
        // the same.
        realisableAndVisbleMetadataGroups.clear()
        // Hidden groups and groups whose realizableAndVisible is null or empty are left out.
        metadataGroups.allVisibleMetadataGroups.forEach { metadataGroup ->
            if(!metadataGroup.realizableAndVisible.isNullOrEmpty()) realisableAndVisbleMetadataGroups.add(metadataGroup)
        }
        this.itemRes              = itemRes
        // Every card is rebound, including the description card, so its nested MetadataAdapter
        // also gets the new itemRes.
        notifyDataSetChanged()
    }

    /**
     * create view holder by view type
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        when (viewType) {

            // The layout is inflated with attach false because RecyclerView attaches the item view
            // itself.
            METADATA_GROUP_TYPE -> return MetadataGroupViewHolder(parent.inflate(layoutMetadataGroup, false))

            else -> throw IllegalStateException("Illegal view type")
        }
    }

    /**
     * get item count
     */
    override fun getItemCount(): Int {
        // For example, 1 fixed group and 4 visible groups give 5 cards.
        return fixMetadataGroups.size + realisableAndVisbleMetadataGroups.size
    }

    /**
     * bind view holder by view type
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder.itemViewType) {

            // METADATA_GROUP_TYPE is the only type getItemViewType returns, so the else branch is
            // reached only for a holder from another adapter.
            METADATA_GROUP_TYPE -> (holder as MetadataGroupViewHolder).apply {

                // bind data
                bind(item = getMetadataGroup(position))
            }

            else -> throw RuntimeException("the holder is not $METADATA_GROUP_TYPE")
        }
    }

    /**
     * get item view type
     */
    override fun getItemViewType(position: Int): Int {

        // registry view types
        return METADATA_GROUP_TYPE
    }

    /**
     * metadata group view holder
     */
    inner class MetadataGroupViewHolder(val view: View) : BaseViewHolder<ObjectType.MetadataGroup>(view), View.OnClickListener,
        View.OnLongClickListener {

        /**
         * on click
         */
        override fun onClick(v: View) {

            // The listener is a var, so it is checked before the call. The position reported is
            // adapterPosition, and a holder that is being removed or rebound has none.
            if (itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {

                itemClickListener!!.onClick(
                    adapter = this@MetadataGroupAdapter,
                    metadataGroup = getMetadataGroup(adapterPosition),
                    view = v,
                    position = adapterPosition
                )
            }
        }

        /**
         * on long click
         */
        override fun onLongClick(v: View): Boolean {
            if (itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                // Uses the same null and NO_POSITION checks as onClick.
                itemClickListener!!.onLongClick(
                    adapter = this@MetadataGroupAdapter,
                    metadataGroup = getMetadataGroup(adapterPosition),
                    view = v,
                    position = adapterPosition
                )
            }

            // Returns false, which tells the View that the long click was not consumed.
            return false
        }

        /**
         * bind object type
         */
        override fun bind(item: ObjectType.MetadataGroup, renderType: Int) {

            // set click listeners
            view.setOnLongClickListener(this)
            // The holder itself handles both kinds of click. The listeners are set again on every
            // bind.
            view.setOnClickListener(this)

            // get metadata group
            val metadataGroup = getMetadataGroup(adapterPosition)

            val tvTitle:         TextView     = view.findViewById(R.id.tv_title)
            val rvMetadata:      RecyclerView = view.findViewById(R.id.rv_metadata)

            // set title
            tvTitle.text = metadataGroup.name

            // set recycler view
            rvMetadata.layoutManager = LinearLayoutManager(rvMetadata.context)
            // A new MetadataAdapter is created on each bind with this group's metadata and the
            // adapter's current itemRes.
            rvMetadata.adapter = MetadataAdapter(metadatas      = metadataGroup.metadata,
                                                 itemRes        = itemRes)
            // Sharing one pool lets metadata rows be reused between cards instead of each card
            // keeping its own.
            rvMetadata.setRecycledViewPool(viewPool)
            // With nested scrolling off, the inner list does not scroll by itself and moves with
            // the outer list.
            rvMetadata.isNestedScrollingEnabled = false
        }
    }

    /**
     * Both methods have empty default bodies, so an implementer overrides only the ones it needs.
     */
    interface OnItemClickListener {

        /**
         * Called when item was clicked
         */
        fun onClick(
            adapter: MetadataGroupAdapter,
            metadataGroup: ObjectType.MetadataGroup,
            view: View,
            position: Int
        ) {
        }

        /**
         * Called when item was long clicked
         */
        fun onLongClick(
            adapter: MetadataGroupAdapter,
            metadataGroup: ObjectType.MetadataGroup,
            view: View,
            position: Int
        ) {
        }
    }
}
