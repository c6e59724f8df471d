package com.alsania.android.presentation.core.widget.flexadapter

import android.view.View
import androidx.annotation.LayoutRes
import java.util.concurrent.atomic.AtomicLong

/** Represents a single item that can be used with a [RecyclerView.Adapter]. */
abstract class FlexItem<VH : FlexViewHolder>(
    private val idValue: Long = idCounter.decrementAndGet()
) {

    /**
     * Items built from the same key always get the same ID. Without a key, each instance takes the
     * next value counting down from -1.
     */
    constructor(key: CharSequence) : this(hash(key))

    /** Creates a new ViewHolder of this type. */
    abstract fun createViewHolder(view: View): VH

    /** Returns a payload object representing the change to this item if it has changed. */
    open fun getChangePayload(newItem: FlexItem<*>): Any? = null

    @get:LayoutRes
    abstract val layoutRes: Int

    /** Returns an integer used to represent this view type. */
    open fun getViewType(): Int = layoutRes

    /** Returns the ID of this item. */
    open fun getId(): Long {
        return idValue
    }

    /**
     * Called when a ViewHolder of this type has been recycled. Any cleanup operations like cancel coroutines can be
     * done here. By default, clears the holder's attached [FlexItem].
     */
    open fun unbind(holder: VH) {
        holder.clearItem()
    }

    /** Binds [viewHolder] to this [FlexItem], passing in the backing [position]. */
    abstract fun bindViewHolder(viewHolder: VH, position: Int)

    /** Binds [holder] to this [FlexItem], passing in the backing [position]. */
    open fun bindViewHolder(holder: VH, position: Int, payloads: List<Any>) {
        // By default the payloads are ignored and a full bind runs.
        bindViewHolder(holder, position)
    }

    /** Used internally to call [bindViewHolder] and [FlexViewHolder.setItem]. */
    fun bind(item: FlexItem<*>, holder: VH, position: Int, payloads: List<Any>) {
        // The holder records the item first so that unbind can reach it after recycling.
        holder.setItem(item)
        bindViewHolder(holder, position, payloads)
    }

    /**
     * Returns true if [other] is the same item as [this]. Relevant for [DiffUtil].
     *
     * By default returns true if the items have the same view type and ID.
     */
    open fun isSameAs(other: FlexItem<*>): Boolean {
        return getViewType() == other.getViewType() && getId() == other.getId()
    }

    /** Returns true if [other] is equal to this item. Relevant for [DiffUtil]. */
    open fun isContentSame(other: FlexItem<*>): Boolean = this == other

    companion object {

        /**
         * Atomic so that items created on different threads never share a counter ID.
         */
        private val idCounter = AtomicLong(0)

        // 64-bit FNV-1a hash of the key.
        private fun hash(sequence: CharSequence): Long {
            var hashId = -3750763034362895579
            for (i in sequence.indices) {
                // Long multiplication wraps on overflow. The result depends only on the
                // characters, so equal keys give equal IDs.
                hashId = (hashId xor sequence[i].toLong()) * 1099511628211L
            }
            return hashId
        }
    }
}
