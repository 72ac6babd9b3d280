/*
 * Shows a resource's metadata entries in a RecyclerView, with one row for each realizable and
 * visible entry. The filtered list is computed once at construction, and the item count, view
 * types, binding and click lookups all index into it. getItemViewType returns each entry's render
 * type code, onCreateViewHolder picks a row layout from that code, and bind fills the row with the
 * value stored in itemRes under the entry's export name. A row without a value is collapsed to
 * zero height rather than removed, so the count and positions stay the same. Clicks go to the
 * optional listener along with the adapter, the entry, the view and the position.
 */
package at.torvaria.viaclaudiaaugustaapp.view

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.dao.model.ObjectType
import at.torvaria.baselibrary.dao.model.RenderTypeDescription
import at.torvaria.baselibrary.dao.model.allRealizableAndVisibleMetadata
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.extenstion.inflate
import at.torvaria.baselibrary.view.adapter.BaseViewHolder
import at.torvaria.viaclaudiaaugustaapp.R

/**
 * A simple adapter that displays the metadata of an object.
 *
 * Only the realizable and visible entries of [metadatas] are shown.
 */
class MetadataAdapter(
    private var metadatas: List<ObjectType.Metadata> = ArrayList<ObjectType.Metadata>(),
    private var itemRes: Resource?,
    private var itemClickListener: MetadataAdapter.OnItemClickListener? = null,
    @LayoutRes var layout: Int = R.layout.resource_metadata_group_card
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every position the adapter hands out refers to this filtered list, not to metadatas, so the
     * two can differ in size and order.
     */
    private var realisableAndVisbleMetadatas: List<ObjectType.Metadata>

    init {
        realisableAndVisbleMetadatas = metadatas.allRealizableAndVisibleMetadata
    }

    /**
     * Callbacks for clicks and long clicks on a metadata item.
     */
    interface OnItemClickListener {
        /**
         * Both callbacks have empty default bodies, so an implementer overrides only the ones it
         * needs.
         */
        fun onClick(
            adapter: MetadataAdapter,
            itemMetadata: ObjectType.Metadata,
            view: View,
            position: Int
        ) {
        }

        fun onLongClick(
            adapter: MetadataAdapter,
            itemMetadata: ObjectType.Metadata,
            view: View,
            position: Int
        ) {
        }
    }

    /**
     * A generic metadata view holder to binds the data to the item.
     */
    inner class MetadataViewHolder(val view: View) : BaseViewHolder<ObjectType.Metadata>(view),
        View.OnClickListener, View.OnLongClickListener {

        override fun onClick(v: View) {
            // A holder that is being removed or rebound has no position to report.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // The entry is looked up in the filtered list at the holder's current position, so it
            // matches the row that was clicked.
            itemClickListener?.onClick(
                this@MetadataAdapter,
                realisableAndVisbleMetadatas[adapterPosition],
                v,
                adapterPosition
            )
        }

        override fun onLongClick(v: View): Boolean {
            if (adapterPosition == RecyclerView.NO_POSITION) return false
            itemClickListener?.onLongClick(
                this@MetadataAdapter,
                realisableAndVisbleMetadatas[adapterPosition],
                v,
                adapterPosition
            )
            // Returning false reports the long click as not consumed, so the view's own long-click
            // handling can still run after the listener.
            return false
        }

        override fun bind(item: ObjectType.Metadata, renderType: Int) {

            // The listeners are set again on every bind, which replaces any listeners left on a
            // recycled view.
            view.setOnLongClickListener(this)
            view.setOnClickListener(this)
            // A recycled holder may have been collapsed for an entry without a value.
            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

            val metadata = realisableAndVisbleMetadatas[adapterPosition]

            // YouTube rows use the same row layout as the key-value rows (see onCreateViewHolder),
            // which is why the same title view id is found here.
            if (renderType == RenderTypeDescription.Appearance.YOUTUBE_EMBED.code) {
                val titleTextView: TextView =
                    view.findViewById(R.id.tv_text_field_metadata_tile)

                // The value is null when itemRes is null, when the key is missing or when the
                // stored value is not a String. An empty string is treated the same way below.
                val value = itemRes?.metadata?.get(metadata.exportName) as? String

                if (value?.isNotEmpty() == true) {
                    val playButton: Button = view.findViewById(R.id.play_video_btn)
                    titleTextView.text = metadata.name

                    playButton.visibility = View.VISIBLE

                    // The click handler captures this bind's value, so a recycled button opens the
                    // link of the entry it currently shows.
                    playButton.setOnClickListener {
                        // opens the video link with whatever app handles it
                        val uri = Uri.parse(value)
                        val intent: Intent = Intent(Intent.ACTION_VIEW, uri)

                        view.context.startActivity(intent)
                    }

                } else {
                    // there is no video link, so we simply hide this view
                    view.layoutParams.height = 0
                }

            } else if (renderType == RenderTypeDescription.Appearance.KEY_VALUE_LINK.code
                || renderType == RenderTypeDescription.Appearance.KEY_VALUE_TEXT.code
                || renderType == RenderTypeDescription.Appearance.KEY_VALUE_MAIL.code
                || renderType == RenderTypeDescription.Appearance.KEY_VALUE_TEL.code
            ) {
                val titleTextView: TextView =
                    view.findViewById(R.id.tv_text_field_metadata_tile)
                val detailTextView: TextView =
                    view.findViewById(R.id.tv_text_field_metadata_detail)

                val value = itemRes?.metadata?.get(metadata.exportName) as? String
                // A null or empty value collapses the row, and the title and detail texts are left
                // as they were.
                if (value?.isNotEmpty() == true) {
                    detailTextView.text = (itemRes?.metadata?.get(metadata.exportName) as? String) ?: ""
                    titleTextView.text = metadata.name
                } else {
                    view.layoutParams.height = 0
                }
            } else if (renderType == RenderTypeDescription.Appearance.FORMATTED_TEXT_BOX_CONTENT_BY_RESOURCE.code) {
                val contentTextView: TextView =
                    view.findViewById(R.id.tv_formatted_text_box_content)

                // The description is preferred unless it is null or empty, otherwise the teaser is
                // used. For example, a description of "" and a teaser of "<b>Hi</b>" shows the
                // teaser in bold. A null teaser leaves content null.
                val content: String? = if (itemRes == null) {
                    null
                } else if (!itemRes!!.description.isNullOrEmpty()) {
                    itemRes!!.description
                } else {
                    itemRes!!.teaser
                }

                if (content != null) {
                    // The two-argument fromHtml exists only from API 24 on. Legacy mode matches
                    // what the older one-argument call does.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        contentTextView.text = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        contentTextView.text = Html.fromHtml(content)
                    }
                } else {
                    // The row is collapsed when there is no resource, or when both the description
                    // and the teaser give no text.
                    view.layoutParams.height = 0
                }
            }
        }
    }

    /**
     * viewType is the render type code from getItemViewType. Five codes share the text row layout,
     * formatted text gets its own layout, and any other code throws here before binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == RenderTypeDescription.Appearance.KEY_VALUE_LINK.code
            || viewType == RenderTypeDescription.Appearance.KEY_VALUE_TEXT.code
            || viewType == RenderTypeDescription.Appearance.KEY_VALUE_MAIL.code
            || viewType == RenderTypeDescription.Appearance.KEY_VALUE_TEL.code
            || viewType == RenderTypeDescription.Appearance.YOUTUBE_EMBED.code
        ) {
            return MetadataViewHolder(parent.inflate(R.layout.text_field_metadata_row, false))
        } else if (viewType == RenderTypeDescription.Appearance.FORMATTED_TEXT_BOX_CONTENT_BY_RESOURCE.code) {
            return MetadataViewHolder(parent.inflate(R.layout.formatted_text_box_row, false))
        } else {
            throw IllegalStateException("Illegal view type")
        }
    }

    /**
     * The count comes from the filtered list, so collapsed rows are still counted.
     */
    override fun getItemCount(): Int = realisableAndVisbleMetadatas.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any code that reaches the else branch would already have thrown in onCreateViewHolder.
        when (holder.itemViewType) {
            RenderTypeDescription.Appearance.KEY_VALUE_LINK.code,
            RenderTypeDescription.Appearance.KEY_VALUE_TEXT.code,
            RenderTypeDescription.Appearance.KEY_VALUE_MAIL.code,
            RenderTypeDescription.Appearance.KEY_VALUE_TEL.code,
            RenderTypeDescription.Appearance.FORMATTED_TEXT_BOX_CONTENT_BY_RESOURCE.code,
            RenderTypeDescription.Appearance.YOUTUBE_EMBED.code -> {
                (holder as MetadataViewHolder).bind(
                    realisableAndVisbleMetadatas[position],
                    holder.itemViewType
                )
            }
            else -> throw RuntimeException("the holder is neither 0 nor 1")
        }
    }

    /**
     * A missing renderTypeDescription makes the non-null assertion throw a NullPointerException.
     */
    override fun getItemViewType(position: Int): Int = realisableAndVisbleMetadatas[position].renderTypeDescription!!.code
}
