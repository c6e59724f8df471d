/*
 * Reads a dimension resource's stored value as a float.
 */
package app.extensions

import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.DimenRes

fun Resources.getFloat(@DimenRes id: Int): Float {
    val outValue = TypedValue()
    // Passing true resolves references to the final value before the float is read.
    getValue(id, outValue, true)
    return outValue.float
}
