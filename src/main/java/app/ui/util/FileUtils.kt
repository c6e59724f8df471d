package app.ui.util

import android.content.Context
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Reads and writes whole text files in the app's private files directory.
 */
object FileUtils {

    /**
     * A file that does not exist reads as an empty string.
     */
    @Throws(IOException::class)
    fun readFile(context: Context, name: String): String {
        return try {
            context.openFileInput(name).bufferedReader().use { it.readText() }
        } catch (e: FileNotFoundException) {
            ""
        }
    }

    @Throws(IOException::class)
    fun writeFile(context: Context, name: String, text: String) {
        context.openFileOutput(name, Context.MODE_PRIVATE).bufferedWriter().use { it.write(text) }
    }
}
