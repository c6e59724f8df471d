package app.ui.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.dravovo.americafirst.R

/**
 * Builds long toasts with the app's error layout: a title line and an optional message line.
 * The caller shows them.
 */
object ErrorToast {

    fun createErrorToast(context: Context, inflater: LayoutInflater, title: String, msg: String? = null): Toast {
        val view = inflater.inflate(R.layout.toast_error, null)
        view.findViewById<TextView>(R.id.tv_error_toast).text = title
        view.findViewById<TextView>(R.id.tv_error_message).apply {
            text = msg
            // Without a message only the title shows.
            visibility = if (msg.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        return Toast(context).apply {
            duration = Toast.LENGTH_LONG
            this.view = view
        }
    }

    fun createError404Toast(context: Context, inflater: LayoutInflater): Toast =
        createErrorToast(context, inflater, context.getString(R.string.error_404_title), context.getString(R.string.error_404_message))

    fun createGenericErrorToast(context: Context, inflater: LayoutInflater): Toast =
        createErrorToast(context, inflater, context.getString(R.string.error_generic_title), context.getString(R.string.error_generic_message))
}
