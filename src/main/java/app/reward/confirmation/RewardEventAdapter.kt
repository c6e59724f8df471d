/*
 * Shows EventRecords as rows with single selection. Tapping a row stores it as selectedEvent,
 * redraws every row and passes the event to OnEventClickListener. Rows for checked-in events are
 * dimmed, show the checked icon and ignore taps. The flag for the VIP count line is fixed at
 * construction and applied to each new holder.
 */
package app.reward.confirmation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alsania.android.data.EventRecord
import com.dravovo.americafirst.R

class RewardEventAdapter
    (
    private val events: List<EventRecord>,
    private val showVipsCount: Boolean,
    private val listener: OnEventClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Starts null, unless the list has exactly one event, which is then preselected. Rows are
    // matched to it with ==, so EventRecord equality decides which row shows as checked.
    var selectedEvent: EventRecord? = null

    init {
        if (events.size == 1) {
            this.selectedEvent = events[0]
        }
    }

    override fun getItemCount(): Int {
        return events.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder !is EventViewHolder) {
            return
        }
        val event = this.events[position]
        val clickListener =  View.OnClickListener {
            selectedEvent = event
            // A full refresh is needed so the row that was checked before is redrawn unchecked.
            notifyDataSetChanged()
            listener.onEventClick(event)
        }
        holder.bind(event, event == selectedEvent, clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_reward_event, parent, false)
        return EventViewHolder(view, showVipsCount)
    }


    class EventViewHolder(view: View, showVipsCount: Boolean) : RecyclerView.ViewHolder(view) {

        private val checkIcon: ImageView = view.findViewById(R.id.ic_checked)
        private val nameText: TextView = view.findViewById(R.id.tv_event_name)
        private val vipsLeftText: TextView = view.findViewById(R.id.tv_vips_left)
        private val container: ConstraintLayout = view.findViewById(R.id.constraint)

        init {
            // Applied once per holder because the flag never changes for the adapter.
            vipsLeftText.visibility = if (showVipsCount) View.VISIBLE else View.GONE
        }

        fun bind(event: EventRecord, checked: Boolean, listener: View.OnClickListener) {
            // Only an unchecked, not-checked-in row gets ic_unchecked. For example, checked=false
            // with checkedIn=true still shows ic_checked.
            val iconResId = if (!checked && !event.checkedIn) R.drawable.ic_unchecked else R.drawable.ic_checked
            container.alpha = if (event.checkedIn) 0.5f else 1.0f
            checkIcon.setImageResource(iconResId)
            nameText.text = event.eventName
            // The string resource depends on checkedIn, and ticketCount is passed as its format
            // argument.
            vipsLeftText.text = itemView.context.getString(if (event.checkedIn) R.string.reward_detail_event_expedited_entry_requested
            else R.string.reward_detail_event_expedited_entry_text, event.ticketCount)
            // Recycled holders can keep an older listener, so passing null here clears it and
            // makes checked-in rows unselectable.
            itemView.setOnClickListener(if (event.checkedIn) null else listener)
        }
    }

    interface OnEventClickListener {

        fun onEventClick(event: EventRecord)
    }
}
