/*
 * Intent checks used before starting activities.
 */
package app.extensions

import android.content.Context
import android.content.Intent

val Intent.isMobileEngagementPush
    get() = action == Intent.ACTION_VIEW && type == "engagement/message"

fun Intent.isResolvable(context: Context): Boolean =
    with(context.packageManager) {
        // The intent's own flags are passed as the lookup flags. The intent counts as resolvable
        // only if the matching activity is exported.
        val intentResolvedInfo = resolveActivityInfo(this, flags)
        return intentResolvedInfo != null && intentResolvedInfo.exported
    }
