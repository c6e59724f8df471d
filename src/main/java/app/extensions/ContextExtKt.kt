/*
 * Context helpers that show a toast, or open a map search or URL in another app. The map and URL
 * helpers do nothing when no exported activity resolves the intent.
 */
package app.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.annotation.StringRes

fun Context.showToast(@StringRes messageId: Int, duration: Int = android.widget.Toast.LENGTH_SHORT) =
    Toast.makeText(this, messageId, duration).show()

fun Context.launchMap(address: String) {
    // Coordinates 0,0 with a q parameter ask for a search by address text, which is encoded so
    // that, for example, spaces become %20.
    val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=${Uri.encode(address)}"))
    if (mapIntent.isResolvable(this)) {
        startActivity(mapIntent)
    }
}

fun Context.launchUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (intent.isResolvable(this)) {
        startActivity(intent)
    }
}
