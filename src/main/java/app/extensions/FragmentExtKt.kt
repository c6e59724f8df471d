/*
 * Fragment helpers that find a parent implementing a given type and open this app's system details
 * settings page.
 */
package app.extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment

/**
 * A null activity gives null, because isInstance(null) is false.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> findActivityAs(activity: Activity?, clazz: Class<T>): T? =
    if (clazz.isInstance(activity)) activity as? T else null

/**
 * Returns the parent fragment if it is an instance of [clazz], otherwise the hosting activity
 * if that one is, otherwise null.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Fragment.getParentAs(clazz: Class<T>): T? {
    // The parent fragment wins even when the activity also matches. A null parentFragment fails
    // isInstance and falls through to the activity.
    val parent = when {
        clazz.isInstance(parentFragment) -> {
            val parentFragment = parentFragment
            parentFragment as? T
        }
        else -> findActivityAs(activity, clazz)
    }
    return parent
}

fun Fragment.launchAppSettings(requestCode: Int) {
    val context = this.context
    // Does nothing while the fragment has no context. Otherwise the result comes back to
    // onActivityResult with requestCode.
    if (context != null) {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context.packageName, null)
        )
        if (intent.isResolvable(context)) {
            startActivityForResult(intent, requestCode)
        }
    }
}
