/*
 * Adapts a list of FlexItems, each of which supplies its own view type, layout, view holder and
 * binding. getItemViewType remembers the last item it was asked about. This lets
 * onCreateViewHolder, which gets only a view type, find an item to inflate from. Binding happens
 * in the payload overload and records the item on the holder, so onViewRecycled can hand that
 * holder back to the same item's unbind. Diffing is delegated to the items' own comparison
 * methods.
 */
package com.alsania.android.presentation.core.widget.flexadapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

class FlexAdapter<VH : FlexViewHolder> : ListAdapter<FlexItem<*>, VH>(ItemDiffCallback<VH>()) {

    /**
     * RecyclerView asks for the view type of a position just before creating a holder for it, so
     * this item usually matches the next onCreateViewHolder call.
     */
    private var lastItem: FlexItem<VH>? = null

    override fun getItemViewType(position: Int): Int {
        @Suppress("UNCHECKED_CAST")
        lastItem = getItem(position) as FlexItem<VH>
        return lastItem?.getViewType() ?: throw RuntimeException("Invalid position: $position")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val item = findItemByViewType(viewType)
        val view = LayoutInflater.from(parent.context)
            .inflate(item.layoutRes, parent, false)
        return item.createViewHolder(view)
    }

    /**
     * RecyclerView calls the payload overload, and that overload does all the binding.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        // Binding is done in the overload that receives payloads.
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        @Suppress("UNCHECKED_CAST")
        val item = getItem(position) as FlexItem<VH>
        // An empty payload list means a full bind. A non-empty one carries values from
        // getChangePayload.
        item.bind(item, holder, position, payloads)
    }

    /**
     * Returning isRecyclable lets a holder whose view has transient state be recycled anyway when
     * the holder allows it.
     */
    override fun onFailedToRecycleView(holder: VH): Boolean {
        return holder.isRecyclable
    }

    override fun onViewRecycled(holder: VH) {
        @Suppress("UNCHECKED_CAST")
        (holder.getItem() as FlexItem<VH>).unbind(holder)
    }

    /**
     * The cache is checked first. Otherwise every item is scanned, and an exception is thrown if
     * none has this view type.
     */
    private fun findItemByViewType(viewType: Int): FlexItem<VH> {
        return lastItem?.takeIf { it.getViewType() == viewType }
            ?: (0 until itemCount)
                .map {
                    @Suppress("UNCHECKED_CAST")
                    getItem(it) as FlexItem<VH>
                }
                .find { it.getViewType() == viewType }
            ?: throw IllegalArgumentException("Could not find item for view type: $viewType")
    }

    private class ItemDiffCallback<VH : FlexViewHolder> : DiffUtil.ItemCallback<FlexItem<*>>() {

        override fun areItemsTheSame(
            oldItem: FlexItem<*>,
            newItem: FlexItem<*>
        ): Boolean {
            // By default, items are the same when both view type and ID match.
            return oldItem.isSameAs(newItem)
        }

        override fun areContentsTheSame(
            oldItem: FlexItem<*>,
            newItem: FlexItem<*>
        ): Boolean {
            return oldItem.isContentSame(newItem)
        }

        override fun getChangePayload(
            oldItem: FlexItem<*>,
            newItem: FlexItem<*>
        ): Any? {
            // A null payload makes RecyclerView rebind the whole item rather than apply a partial
            // update.
            return oldItem.getChangePayload(newItem)
        }
    }
}
