/*
 * Holds the three text views of a past-event row and fills them from an Event. The type is shown
 * as given, with no fallback for a blank value.
 */
package app.feature.pastevents

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.event.CalendarEvent
import com.dravovo.americafirst.R

internal class PastEventViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val typeView: TextView = view.findViewById(R.id.tv_event_type)
    private val labelView: TextView = view.findViewById(R.id.tv_event_label)
    private val dateView: TextView = view.findViewById(R.id.tv_event_date)

    fun bind(event: CalendarEvent.Event) {
        typeView.text = event.eventType
        labelView.text = event.label
        dateView.text = event.startDate
    }
}
