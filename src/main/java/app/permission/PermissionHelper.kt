/*
 * Runs runtime-permission checks and requests for an Activity or a Fragment through one
 * PermissionHost, so the same logic serves both. requestPermissions records the request code in
 * requestCodes before asking the host. The owner must forward its onRequestPermissionsResult here.
 * Only codes still recorded are accepted, and each is removed once used. The returned permissions
 * are sorted into granted, rationale and denied lists, and the matching Callback methods are
 * called. The callback must be set before results arrive, or they are dropped.
 */
package app.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionHelper private constructor(
    private val host: PermissionHost
) {

    /**
     * Null until setCallback is called. A result that arrives while it is null still uses up its
     * request code.
     */
    private var callback: Callback? = null
    /**
     * Holds the request codes still waiting for a result. A code that is already here blocks a
     * second request with the same code until its result has been handled.
     */
    private val requestCodes = hashSetOf<Int>()

    companion object {
        fun create(activity: Activity): PermissionHelper {
            return PermissionHelper(ActivityHost(activity))
        }

        fun create(fragment: Fragment): PermissionHelper {
            return PermissionHelper(FragmentHost(fragment))
        }
    }

    private fun hasPermission(permission: String): Boolean {
        return host.checkPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    fun filterUngranted(permissions: List<String>): List<String> {
        // Keeps only permissions that are not granted and for which the host would show a
        // rationale. Ungranted permissions with no rationale are left out.
        return permissions.filter { !hasPermission(it) && host.shouldShowRationale(it) }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // remove returns false for unknown or already handled codes, so stray or repeated results
        // are ignored.
        if (requestCodes.remove(requestCode)) {
            // An empty grant array still uses up the code but calls no callback method.
            if (grantResults.isNotEmpty()) {
                val grantedList = mutableListOf<String>()
                val rationaleList = mutableListOf<String>()
                val deniedList = mutableListOf<String>()
                permissions.forEachIndexed { index, permission ->
                    when {
                        grantResults[index] != PackageManager.PERMISSION_GRANTED -> {
                            // A refused permission with no rationale to show goes to deniedList.
                            // One the host would still explain goes to rationaleList.
                            if (!host.shouldShowRationale(permission)) {
                                deniedList += permission
                            }
                            else rationaleList += permission
                        }
                        else -> grantedList += permission
                    }
                }
                callback?.let {
                    // Each non-empty group gets its own call, so one result can call onGranted,
                    // onRationaleRequired and onDenied, in that order.
                    if (grantedList.isNotEmpty()) it.onGranted(grantedList)
                    if (rationaleList.isNotEmpty()) it.onRationaleRequired(rationaleList)
                    if (deniedList.isNotEmpty()) it.onDenied(deniedList)
                }
            }
        }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun requestPermissions(permissions: List<String>, requestCode: Int) {
        val ungranted = permissions.filter { !hasPermission(it) }
        // Example: code 1 is requested twice before any result comes back. The second add returns
        // false, so nothing is requested the second time.
        if (ungranted.isNotEmpty() && requestCodes.add(requestCode)) {
            // Sends the full list, not only the ungranted ones, so permissions that are already
            // granted come back in grantedList.
            host.requestPermissions(permissions, requestCode)
        }
    }

    fun areAllGranted(permissions: List<String>): Boolean {
        // An empty list counts as not granted, whereas all() alone would return true.
        if (permissions.isEmpty()) return false
        return permissions.all { hasPermission(it) }
    }

    private interface PermissionHost {
        fun checkPermission(permission: String): Int
        fun shouldShowRationale(permission: String): Boolean
        fun requestPermissions(permissions: List<String>, requestCode: Int)
    }

    private class ActivityHost(
        private val activity: Activity
    ) : PermissionHost {
        override fun checkPermission(permission: String) =
            ContextCompat.checkSelfPermission(activity, permission)

        override fun shouldShowRationale(permission: String) =
            activity.shouldShowRequestPermissionRationale(permission)

        override fun requestPermissions(permissions: List<String>, requestCode: Int) {
            activity.requestPermissions(permissions.toTypedArray(), requestCode)
        }
    }

    private class FragmentHost(
        private val fragment: Fragment
    ) : PermissionHost {
        override fun checkPermission(permission: String) =
            fragment.context?.let { ContextCompat.checkSelfPermission(it, permission) } ?: PackageManager.PERMISSION_DENIED

        override fun shouldShowRationale(permission: String) =
            fragment.shouldShowRequestPermissionRationale(permission)

        override fun requestPermissions(permissions: List<String>, requestCode: Int) {
            fragment.requestPermissions(permissions.toTypedArray(), requestCode)
        }
    }

    interface Callback {
        fun onGranted(permissions: List<String>)
        fun onDenied(permissions: List<String>)
        fun onRationaleRequired(permissions: List<String>)
    }

}
