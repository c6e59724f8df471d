/*
 * Shows contacts as checkable rows and supplies a letter header for the first contact of each
 * initial. setItems replaces the list and rebuilds the letter-to-first-position index, which
 * isViewTypeSupported and createView then read through getSectionLetter. Ticking a row's checkbox
 * writes isSelected back into the stored ContactItem and then reports the contact and new state to
 * the constructor callback.
 */
package com.alsania.android.presentation.feature.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.Contact
import com.alsania.android.presentation.core.widget.WidgetViewFactory
import com.dravovo.americafirst.R

class ContactsAdapter(
    private val onContactCheckedChanged: (Contact, Boolean) -> Unit
) : RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>(), WidgetViewFactory {

    private val items = mutableListOf<ContactItem>()
    /**
     * Maps each initial letter to the position of its first item; for names "Anna", "Alex", "Bob"
     * it holds A→0 and B→2.
     */
    private val sectionIndex = mutableMapOf<String, Int>()

    /**
     * Takes the first character of the contact name, so every name must be non-empty or indexing
     * throws.
     */
    private fun getSectionLetter(position: Int) = items[position].contact.name[0].toString()

    private fun rebuildSectionIndex() {
        sectionIndex.clear()
        items.forEachIndexed { position, _ ->
            val section = getSectionLetter(position)
            // Only the first position seen for a letter is kept, so later items with the same
            // initial never overwrite it.
            if (sectionIndex[section] == null) {
                sectionIndex[section] = position
            }
        }
    }

    override fun getItemCount(): Int = items.size

    fun setItems(newItems: List<ContactItem>) {
        items.clear()
        items.addAll(newItems)
        // The index must be rebuilt before notifying, because the header checks read it during the
        // redraw.
        rebuildSectionIndex()
        notifyDataSetChanged()
    }

    override fun createView(parent: ViewGroup, position: Int): View = LayoutInflater
        .from(parent.context)
        .inflate(R.layout.item_contact_header, parent, false)
        .apply {
            findViewById<TextView>(R.id.tvHeaderText)?.text = getSectionLetter(position)
        }

    /**
     * True only at the position recorded for that letter; with A→0 and B→2, positions 0 and 2 pass
     * and position 1 does not.
     */
    override fun isViewTypeSupported(position: Int): Boolean =
        sectionIndex[getSectionLetter(position)] == position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_contact, parent, false)
        // The holder reports its position and the adapter looks the item up in its own list.
        return ContactViewHolder(view) { position, isChecked ->
            items[position].apply {
                this.isSelected = isChecked
                onContactCheckedChanged(this.contact, this.isSelected)
            }
        }
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ContactViewHolder(
        itemView: View,
        private val onCheckedChanged: (position: Int, isChecked: Boolean) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private val nameView = itemView.findViewById<TextView>(R.id.tvName)
        private val phoneView = itemView.findViewById<TextView>(R.id.tvPhoneNumber)
        private val checkBox: CheckBox? = itemView.findViewById<CheckBox>(R.id.cbCheckBox)?.apply {
            // The listener is attached once when the holder is built and reads the holder's
            // current position each time it fires.
            setOnCheckedChangeListener { _, isChecked ->
                onCheckedChanged(adapterPosition, isChecked)
            }
        }

        fun bind(item: ContactItem) {
            nameView?.text = item.contact.name
            phoneView?.text = item.contact.phoneNumber
            checkBox?.isChecked = item.isSelected
        }
    }
}
