// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient. No ad
// service runs here: the id is generated once per install and kept in the app's private
// SharedPreferences, and ad tracking is never limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Gives an id read from the preferences key, or a random UUID saved there on the first call, with
 * calls synchronized so only one is made; no declared exception is ever thrown, and any thread may
 * call it, unlike Play services, which throws IllegalStateException on the main thread.
 */
public class AdvertisingIdClient {

    private static final String PREFS = "com.google.android.gms.ads.identifier";
    private static final String KEY_ID = "advertising_id";

    private AdvertisingIdClient() {
    }

    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return new Info(id, false);
    }

    public static final class Info {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
