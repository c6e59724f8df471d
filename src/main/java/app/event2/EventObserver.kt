/*
 * Passes an event's content to the handler only when getContentIfNotHandled returns non-null; null
 * events and null content are ignored.
 */
package app.event2

import androidx.lifecycle.Observer

class EventObserver<T>(onEventUnhandledContent: (T) -> Unit) : Observer<Event<out T>?> {

    private val handler = onEventUnhandledContent

    override fun onChanged(event: Event<out T>?) {
        event?.getContentIfNotHandled()?.let { content -> handler(content) }
    }
}
