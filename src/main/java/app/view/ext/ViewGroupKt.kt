package app.view.ext

import android.view.View
import android.view.ViewGroup

/**
 * Retrieves a sequence of the children views of a [ViewGroup].
 */
fun ViewGroup.children(): Sequence<View> =
    object : Sequence<View> {
        override fun iterator(): Iterator<View> = viewIterator()
    }

/**
 * Retrieves a mutable iterator over the children views of a [ViewGroup].
 */
fun ViewGroup.viewIterator(): Iterator<View> {
    return object : MutableIterator<View> {
        private var index = 0

        override fun hasNext() = index < childCount

        override fun next() = getChildAt(index++) ?: throw IndexOutOfBoundsException()

        /**
         * Steps the index back so the child that shifts into the removed slot is returned by the
         * next call.
         */
        override fun remove() = removeViewAt(--index)
    }
}
