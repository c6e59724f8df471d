package app.resources

import androidx.annotation.ColorRes
import androidx.annotation.StringRes

/**
 * Resolves string and colour resources for code that holds no Context.
 */
interface ResourceProvider {

    fun getString(@StringRes id: Int): String

    fun getString(@StringRes id: Int, vararg formatArgs: Any?): String

    fun getColor(@ColorRes id: Int): Int

    fun getFormattedString(@StringRes id: Int, vararg formatArgs: Any?): String
}
