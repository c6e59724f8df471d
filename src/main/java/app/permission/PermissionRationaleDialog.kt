/*
 * Shows a non-cancelable alert that explains a permission request and carries the permission list
 * in its arguments. onCreate reads the list back, and a positive click stores it in state.
 * onDismiss then reports to the Listener found through getParentAs: onAccepted with that list, or
 * onRejected for any other ending. The listener is set in onAttach and cleared in onDetach.
 */
package app.permission

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import app.dialog.AlertDialogFragment
import app.extensions.getParentAs

class PermissionRationaleDialog : AlertDialogFragment() {

    companion object {

        private const val ARG_PERMISSIONS = "ARG_PERMISSIONS"

        fun newInstance(title: String? = null, message: String? = null,
            positiveButton: String? = null, negativeButton: String? = null,
            permissions: List<String>, requestCode: Int = 0
        ): PermissionRationaleDialog {
            return PermissionRationaleDialog().apply {
                // Builds a base dialog only to reuse its argument bundle and its cancelable
                // setting, and copies both onto this instance.
                val fragment = AlertDialogFragment.newInstance(title, message, positiveButton,
                    negativeButton, cancelable = false)
                isCancelable = fragment.isCancelable
                // Copies the base arguments, so adding the permission array does not change the
                // other fragment's bundle.
                val data = Bundle(fragment.arguments ?: Bundle())
                data.putStringArray(ARG_PERMISSIONS, permissions.toTypedArray())
                arguments = data
            }
        }

    }

    private var permissions: List<String>? = null
    private var listener: Listener? = null
    private var viewCache: HashMap<Int, View>? = null
    private var state: State = State.Idle

    override fun onPositiveButtonClicked() {
        super.onPositiveButtonClicked()
        // orEmpty turns missing arguments into an empty list rather than null.
        state = State.Accepted(permissions.orEmpty())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = getParentAs(Listener::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { permissions = it.getStringArray(ARG_PERMISSIONS)?.toList() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Copied into a val so the smart cast to Accepted works on a var property.
        when (val currentState = state) {
            is State.Accepted -> {
                listener?.onAccepted(currentState.permissions)
            }
            else -> listener?.onRejected()
        }
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onNegativeButtonClicked() {
        super.onNegativeButtonClicked()
        // Resets to Idle, so the dismiss that follows reports onRejected.
        state = State.Idle
    }

    interface Listener {
        fun onAccepted(permissions: List<String>)
        fun onRejected()
    }

    private sealed class State {
        object Idle : State()
        data class Accepted(val permissions: List<String>) : State()
    }
}
