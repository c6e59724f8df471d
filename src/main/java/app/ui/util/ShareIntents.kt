package app.ui.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Intents that share a message with a link on Twitter.
 */
object ShareIntents {

    private const val TWITTER_PACKAGE = "com.twitter.android"

    /**
     * ACTION_SEND to the Twitter app when it is installed, otherwise ACTION_VIEW of the web
     * tweet composer with the message and link filled in.
     */
    fun createShareIntent(context: Context, message: String, link: String): Intent {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .setPackage(TWITTER_PACKAGE)
            .putExtra(Intent.EXTRA_TEXT, "$message $link")
        if (send.resolveActivity(context.packageManager) != null) {
            return send
        }
        val url = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
            .appendQueryParameter("text", message)
            .appendQueryParameter("url", link)
            .build()
        return Intent(Intent.ACTION_VIEW, url)
    }
}
