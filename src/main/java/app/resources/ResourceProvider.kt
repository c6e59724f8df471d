package app.resources

/**
 * Reads app resources for code that holds no Context: strings, formatted strings and colours.
 */
interface ResourceProvider {

    fun getString(id: Int): String

    fun getColor(id: Int): Int

    fun getFormattedString(id: Int, vararg formatArgs: Any?): String
}
