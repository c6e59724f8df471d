/*
 * Supplies the active network's info for a context, letting ServiceLocator substitute
 * implementations.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.net.NetworkInfo;

public interface NetworkInfoProvider {
    NetworkInfo getActiveNetworkInfo(Context context);
}
