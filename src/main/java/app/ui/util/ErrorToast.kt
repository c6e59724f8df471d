package app.ui.util

import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import com.dravovo.americafirst.R

/**
 * Builds the long toasts the screens show for errors. The caller shows them.
 */
object ErrorToast {

    /**
     * The title, followed by the message on a new line when there is one.
     */
    fun createErrorToast(context: Context?, inflater: LayoutInflater, title: String?, msg: String? = null): Toast {
        val text = if (msg.isNullOrEmpty()) title.orEmpty() else "${title.orEmpty()}\n$msg"
        return Toast.makeText(context ?: inflater.context, text, Toast.LENGTH_LONG)
    }

    fun createGenericErrorToast(context: Context?, inflater: LayoutInflater): Toast =
        createErrorToast(context, inflater, inflater.context.getString(R.string.error_toast_generic))

    fun createError404Toast(context: Context?, inflater: LayoutInflater): Toast =
        createErrorToast(context, inflater, inflater.context.getString(R.string.error_toast_404))
}
