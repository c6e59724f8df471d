/*
 * Toggles a view between visible and either invisible, which keeps its space, or gone.
 */
package app.view.ext

import android.view.View

fun View.setInvisible(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
