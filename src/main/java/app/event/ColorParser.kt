package app.event

/**
 * Turns a colour string such as "#ff0000" into a colour int.
 */
interface ColorParser {
    fun parseColor(colorString: String): Int
}
