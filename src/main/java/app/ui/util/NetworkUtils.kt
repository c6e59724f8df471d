/*
 * Each check reads the active network from ConnectivityManager: isNetworkConnected asks whether a
 * connection is established, isNetworkAvailable whether one is possible.
 */
package app.ui.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device has a network connection. Needs ACCESS_NETWORK_STATE.
 */
object NetworkUtils {

    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        // The nullable cast and the == true test make a missing service or no active network read
        // as false.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isAvailable == true
    }
}
