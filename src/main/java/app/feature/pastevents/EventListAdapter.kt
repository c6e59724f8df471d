/*
 * Shows a mutable list of CalendarEvent items in a RecyclerView, picking a row layout per item and
 * routing taps to one OnEventClickListener. Callers replace the whole list through setEvents.
 * getItemViewType, onCreateViewHolder and onBindViewHolder then agree on the holder through the
 * layout id.
 */
package app.feature.pastevents

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.event.CalendarEvent
import com.dravovo.americafirst.R

internal class EventListAdapter(
    private var items: MutableList<CalendarEvent> = mutableListOf(),
    private val listener: OnEventClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Replaces the contents in place and redraws every row, since no finer-grained change notice
     * is sent.
     */
    fun setEvents(events: List<CalendarEvent>) {
        items.clear()
        items.addAll(events)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val event = items[position]
        when (holder) {
            is BaseEventViewHolder.EventItemViewHolder -> {
                // Only an Event can reach this holder, because getItemViewType gives its layout to
                // Event items alone.
                if (event is CalendarEvent.Event) {
                    holder.bind(event, listener)
                }
            }
            is BaseEventViewHolder.EmptyEventViewHolder -> holder.bind(event, listener)
        }
    }

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
     * directly.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is CalendarEvent.Event) R.layout.item_profile_events_event else R.layout.item_profile_events_empty
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_profile_events_event -> BaseEventViewHolder.EventItemViewHolder(itemView)
            R.layout.item_profile_events_empty -> BaseEventViewHolder.EmptyEventViewHolder(itemView)
            else -> BaseEventViewHolder.EmptyEventViewHolder(itemView)
        }
    }

    interface OnEventClickListener {
        fun onEventClick(event: CalendarEvent)
    }
}
