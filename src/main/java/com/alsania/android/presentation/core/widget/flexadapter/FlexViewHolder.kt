/*
 * Holds the FlexItem last bound to this holder. FlexAdapter sets it while binding and reads it on
 * recycling, and FlexItem's default unbind clears it.
 */
package com.alsania.android.presentation.core.widget.flexadapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Base ViewHolder class for using [FlexItem]s with a [RecyclerView.Adapter]. */
open class FlexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var item: FlexItem<*>? = null

    fun getItem(): FlexItem<*>? {
        return item
    }

    fun clearItem() {
        item = null
    }

    fun setItem(item: FlexItem<*>) {
        this.item = item
    }
}
