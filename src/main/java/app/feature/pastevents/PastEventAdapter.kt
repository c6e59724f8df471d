/*
 * Shows a fixed list of CalendarEvent items in a RecyclerView using one past-event row layout. It
 * has no click handling and no way to change the list after construction.
 */
package app.feature.pastevents

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.event.CalendarEvent
import com.dravovo.americafirst.R

internal class PastEventAdapter(
    private val items: List<CalendarEvent>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val event = items[position]
        // Non-Event items such as Empty are not bound, so the row keeps the text it last held.
        if (holder is PastEventViewHolder && event is CalendarEvent.Event) {
            holder.bind(event)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_past_event
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layout = inflater.inflate(viewType, parent, false)
        return PastEventViewHolder(layout)
    }
}
