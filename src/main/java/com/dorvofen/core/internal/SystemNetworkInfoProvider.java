/*
 * Asks the system ConnectivityManager for the active network, which is null when the device has no
 * default network.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class SystemNetworkInfoProvider implements NetworkInfoProvider {

    @Override
    public NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager c = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return c.getActiveNetworkInfo();
    }
}
