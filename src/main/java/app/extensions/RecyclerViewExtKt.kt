/*
 * Removes every item decoration from a RecyclerView.
 */
package app.extensions

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.clearItemDecorations() {
    if (itemDecorationCount > 0) {
        // Removing from the last index down keeps the lower indices valid; with 3 decorations,
        // indices 2, 1 and 0 are removed.
        for (index in itemDecorationCount - 1 downTo 0) {
            removeItemDecorationAt(index)
        }
    }
}
