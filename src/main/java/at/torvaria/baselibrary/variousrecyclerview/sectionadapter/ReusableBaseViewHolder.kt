/*
 * RecyclerView holder that pairs a view with its creator; binding hands the view and the item to
 * that creator.
 */
package at.torvaria.baselibrary.variousrecyclerview.sectionadapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class ReusableBaseViewHolder<ViewType : View, DataType>(
        var view: ViewType,
        var creator: AdapterCreator<ViewType, DataType>
) : RecyclerView.ViewHolder(view) {

    open fun bind(item: DataType) {
         creator.bind(view, item)
    }
}
