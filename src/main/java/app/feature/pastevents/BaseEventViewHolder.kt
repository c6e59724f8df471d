/*
 * Turns one CalendarEvent into a list row for the events adapter. EventItemViewHolder paints a
 * full event, coloured and labelled by whether it is upcoming, while EmptyEventViewHolder only
 * wires a click. Both hand the tapped item back through EventListAdapter.OnEventClickListener.
 */
package app.feature.pastevents

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.event.CalendarEvent
import com.dravovo.americafirst.R

/**
 * Sealed, so the adapter's when over holder types sees every subclass defined here.
 */
sealed class BaseEventViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    internal class EventItemViewHolder(view: View) : BaseEventViewHolder(view) {
        private val container: ViewGroup = view.findViewById(R.id.cl_event_container)
        private val upcomingLabel: TextView = view.findViewById(R.id.tv_upcoming_event_label)
        private val checkIcon: ImageView = view.findViewById(R.id.ic_checked)
        private val typeView: TextView = view.findViewById(R.id.tv_event_type)
        private val labelView: TextView = view.findViewById(R.id.tv_event_label)
        private val dateView: TextView = view.findViewById(R.id.tv_event_date)

        /**
         * Holders are recycled, so each branch sets both the background and the label visibility.
         * Setting them in only one branch would carry the previous row's look into this one.
         */
        fun bind(event: CalendarEvent.Event, listener: EventListAdapter.OnEventClickListener) {
            if (event.isUpcoming) {
                container.setBackgroundResource(R.color.red)
                upcomingLabel.visibility = View.VISIBLE
            } else {
                container.setBackgroundResource(R.color.blue)
                upcomingLabel.visibility = View.GONE
            }
            checkIcon.visibility = if (event.isCheckedIn) View.VISIBLE else View.GONE
            // A blank type string is shown as Rally rather than as an empty label.
            typeView.text = if (event.eventType.isNotEmpty()) event.eventType else "Rally"
            labelView.text = event.label
            dateView.text = event.startDate
            // A new listener is attached on every bind, so a tap reports the event now shown and
            // not one from an earlier binding of this holder.
            itemView.setOnClickListener(EventItemClickListener(listener, event))
        }

        internal class EventItemClickListener(
            private val listener: EventListAdapter.OnEventClickListener,
            private val event: CalendarEvent.Event
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                listener.onEventClick(event)
            }
        }
    }

    internal class EmptyEventViewHolder(view: View) : BaseEventViewHolder(view) {
        fun bind(item: CalendarEvent, listener: EventListAdapter.OnEventClickListener) {
            itemView.setOnClickListener(EmptyEventClickListener(listener, item))
        }

        internal class EmptyEventClickListener(
            private val listener: EventListAdapter.OnEventClickListener,
            private val item: CalendarEvent
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                listener.onEventClick(item)
            }
        }
    }
}
