/*
 * The three outcomes of a permission request, each with the permissions it applies to.
 */
package app.permission

sealed class PermissionResult {
    data class Granted(val permissions: List<String>) : PermissionResult()
    data class Denied(val permissions: List<String>) : PermissionResult()
    data class NeverAskAgain(val permissions: List<String>) : PermissionResult()
}
