/*
 * Adapts the platform Color.parseColor to the ColorParser interface EventMapper uses.
 */
package app.event

import android.graphics.Color

object AndroidColorParser : ColorParser {
    override fun parseColor(colorString: String): Int {
        return Color.parseColor(colorString)
    }
}
