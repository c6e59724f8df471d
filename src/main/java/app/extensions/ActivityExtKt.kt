/*
 * Activity helpers for hiding the soft keyboard, sharing plain text through a chooser intent, and
 * skipping dialogs once the activity is closing.
 */
package app.extensions

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.core.app.ShareCompat

fun Activity.hideSoftKeyboard() {
    val view = currentFocus
    // With no focused view there is no window token to pass, so nothing happens.
    if (view != null) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun Activity.shareText(text: String) {
    val shareIntent = ShareCompat.IntentBuilder.from(this).apply {
        setType("text/plain")
        setText(text)
    }
    val intent = shareIntent.intent
    // The intent starts only when an exported activity resolves it; otherwise the share is
    // silently dropped.
    if (intent.isResolvable(this)) {
        startActivity(intent)
    }
}

inline fun Activity.runDialogShow(show: () -> Unit) {
    // Skips show once the activity is finishing, when showing a dialog could fail.
    if (!isFinishing) {
        show()
    }
}
