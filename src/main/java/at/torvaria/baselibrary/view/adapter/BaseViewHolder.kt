package at.torvaria.baselibrary.view.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Basic ViewHolder for a RecyclerView.
 *
 * It contains a rootView and is possible to bind an object to the ViewHolder.
 */
abstract class BaseViewHolder<in T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Binds an object to the view.
     * This function must be called in OnBindViewHolder.
     */
    abstract fun bind(item: T, renderType: Int = 0)
}
