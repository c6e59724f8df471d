/*
 * Shows an alert dialog whose texts, theme and a data bundle are passed through the fragment
 * arguments. The factory writes those arguments, onCreate copies them into fields, and
 * onCreateDialog builds the dialog from the fields, so onCreate must run before the dialog is
 * built. Button clicks, cancel and dismiss are passed on to listeners. Each call carries the
 * fragment tag and the data bundle. onAttach looks the listeners up on the parent fragment or the
 * hosting activity, and onDetach drops them.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import app.extensions.getParentAs

open class AlertDialogFragment : AppCompatDialogFragment() {

    companion object Factory {

        /**
         * Null texts are stored as they are, and any null or blank text later leaves out its
         * title, message or button. A themeResId of 0 means the default theme.
         */
        fun newInstance(
            title: String? = null,
            message: String? = null,
            positiveButton: String? = null,
            negativeButton: String? = null,
            neutralButton: String? = null,
            cancelable: Boolean = true,
            themeResId: Int = 0,
            data: Bundle? = null
        ): AlertDialogFragment {
            val dialog = AlertDialogFragment()
            // Set on the fragment itself rather than in the arguments, so onCreate never reads it
            // back.
            dialog.isCancelable = cancelable
            // These keys must match the ones read in onCreate, or the fields stay null.
            dialog.arguments = Bundle().apply {
                putString("ARG_TITLE", title)
                putString("ARG_MESSAGE", message)
                putString("ARG_POSITIVE_BUTTON", positiveButton)
                putString("ARG_NEGATIVE_BUTTON", negativeButton)
                putString("ARG_NEUTRAL_BUTTON", neutralButton)
                putInt("ARG_THEME_RES_ID", themeResId)
                putBundle("ARG_DATA", data)
            }
            return dialog
        }
    }

    /**
     * Filled only in onCreate from the arguments, so they stay null or 0 when the fragment has no
     * arguments.
     */
    private var title: String? = null
    private var message: String? = null
    private var positiveButton: String? = null
    private var negativeButton: String? = null
    private var neutralButton: String? = null
    private var themeResId: Int = 0
    private var data: Bundle? = null
    private var viewCache: HashMap<*, *>? = null
    /**
     * Each listener is null when neither the parent fragment nor the activity implements its
     * interface, and then that event is ignored.
     */
    private var positiveListener: PositiveListener? = null
    private var negativeListener: NegativeListener? = null
    private var neutralListener: NeutralListener? = null
    private var cancelListener: CancelListener? = null
    private var dismissListener: DismissListener? = null

    /**
     * Creates the [android.app.AlertDialog.Builder], setting only the texts and buttons that are not blank.
     */
    private fun createBuilder(context: Context, themeResId: Int): AlertDialog.Builder {
        // A theme of 0 uses the builder constructor without a theme, so the context's default
        // dialog theme applies.
        val builder = if (themeResId != 0) {
            AlertDialog.Builder(context, themeResId)
        } else {
            AlertDialog.Builder(context)
        }

        // takeUnless with isBlank treats a text like "   " the same as null. If every text is
        // blank, the dialog has no title, message or buttons.
        title?.takeUnless { it.isBlank() }?.let { title ->
            builder.setTitle(title)
        }

        message?.takeUnless { it.isBlank() }?.let { message ->
            builder.setMessage(message)
        }

        // Each button click goes through an open hook rather than calling the listener directly,
        // so a subclass can change what a click does.
        positiveButton?.takeUnless { it.isBlank() }?.let { positiveButton ->
            builder.setPositiveButton(positiveButton) { _, _ ->
                onPositiveButtonClicked()
            }
        }

        negativeButton?.takeUnless { it.isBlank() }?.let { negativeButton ->
            builder.setNegativeButton(negativeButton) { _, _ ->
                onNegativeButtonClicked()
            }
        }

        neutralButton?.takeUnless { it.isBlank() }?.let { neutralButton ->
            builder.setNeutralButton(neutralButton) { _, _ ->
                onNeutralButtonClicked()
            }
        }
        return builder
    }

    /**
     * The fragment tag is passed along so one listener can tell several dialogs apart, and data is
     * the bundle given to newInstance, possibly null.
     */
    protected open fun onPositiveButtonClicked() {
        positiveListener?.onConfirm(tag, data)
    }

    protected open fun onNeutralButtonClicked() {
        neutralListener?.onNeutral(tag, data)
    }

    protected open fun onNegativeButtonClicked() {
        negativeListener?.onDeny(tag, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Clearing the listeners stops the fragment from keeping references to a parent it is no
     * longer attached to.
     */
    override fun onDetach() {
        super.onDetach()
        cancelListener = null
        dismissListener = null
        positiveListener = null
        negativeListener = null
        neutralListener = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each interface is looked up separately. The positive listener can come from the parent
        // fragment while the negative one comes from the activity, if only the activity implements
        // it.
        positiveListener = getParentAs(PositiveListener::class.java)
        negativeListener = getParentAs(NegativeListener::class.java)
        neutralListener = getParentAs(NeutralListener::class.java)
        cancelListener = getParentAs(CancelListener::class.java)
        dismissListener = getParentAs(DismissListener::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, for example when the fragment is built without the factory, the
        // fields keep null and 0, and the dialog has no texts.
        arguments?.apply {
            title = getString("ARG_TITLE")
            message = getString("ARG_MESSAGE")
            positiveButton = getString("ARG_POSITIVE_BUTTON")
            negativeButton = getString("ARG_NEGATIVE_BUTTON")
            neutralButton = getString("ARG_NEUTRAL_BUTTON")
            themeResId = getInt("ARG_THEME_RES_ID", 0)
            data = getBundle("ARG_DATA")
        }
    }

    /**
     * A cancel is followed by a dismiss, so a dismiss listener is also told about cancellations.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.onCancelled(tag, data)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismissed(tag, data)
    }

    /**
     * context is null only when the fragment is not attached, and building then fails with an
     * exception rather than returning a dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = this.context
        val dialog = context?.let {
            createBuilder(it, themeResId).create()
        }
        return dialog ?: throw IllegalArgumentException("Context cannot be null on dialog creation!")
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    interface PositiveListener {

        fun onConfirm(tag: String?, data: Bundle?)
    }

    interface NegativeListener {

        fun onDeny(tag: String?, data: Bundle?)
    }

    interface NeutralListener {

        fun onNeutral(tag: String?, data: Bundle?)
    }

    interface CancelListener {

        fun onCancelled(tag: String?, data: Bundle?)
    }

    interface DismissListener {

        fun onDismissed(tag: String?, data: Bundle?)
    }
}
