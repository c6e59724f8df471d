package app.event2

/**
 * Wraps a value that LiveData delivers once: the first getContentIfNotHandled call returns it and
 * later calls return null.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }
}
