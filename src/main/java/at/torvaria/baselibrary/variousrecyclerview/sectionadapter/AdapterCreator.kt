/*
 * Creates a view of one fixed type and fills it with a single data item.
 */
package at.torvaria.baselibrary.variousrecyclerview.sectionadapter

import android.view.View
import android.view.ViewGroup

interface AdapterCreator<ViewType: View, in DataType> : BaseAdapterCreator {
    override fun createView(parent: ViewGroup): ViewType
    fun bind(view: ViewType, item: DataType )
}
