/*
 * Collects identifiers and network details about the device and app. The constructor starts a
 * background task that fills them in, and plain getters expose them. The advertising id and its
 * type are read from the passed preferences when both keys are saved. Otherwise they are fetched
 * from Play services or fall back to the Android ID, and the result is written back so later
 * instances skip the lookup. Each Wi-Fi and network-type helper catches SecurityException and
 * returns an empty string when permission is missing. Until the task finishes, the getters return
 * null, or "unknown" for the two advertising fields.
 */
package com.dorvofen.core.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dorvofen.core.CoreVersion;
import com.dorvofen.core.PwLog;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {
    private final static String logTag = "h";
    /**
     * Volatile because these are written on the AsyncTask worker thread and read through the
     * getters on whatever thread calls them; each stays null until the task assigns it.
     */
    private volatile String macAddress, ipAddress, bssid, carrierName, networkType, ssid, packageName, appIdentifier, userAgent;
    /**
     * "unknown" doubles as the marker that no id has been resolved yet; the background task
     * fetches again whenever either advertising field still holds it.
     */
    private volatile String advertisingId = "unknown";
    private volatile String advertisingIdType = "unknown";

    @SuppressLint("HardwareIds")
    public DeviceInfo(Context context, final SharedPreferences prefs, SettingsProvider settings) {
        String timezone = TimeZone.getDefault().getID();
        String osVersion = Build.VERSION.RELEASE;
        String platform = android.os.Build.MANUFACTURER;
        String deviceModel = android.os.Build.MODEL;
        String countryCode = Locale.getDefault().getLanguage();

        // we need to get this in the background
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // Both keys must be present for the cached pair to be used; with only one saved,
                // the fields stay "unknown" and the lookup below runs again.
                if (prefs.contains("lm_device_id") && prefs.contains("lm_device_id_type")) {
                    // we've already saved this
                    advertisingId = prefs.getString("lm_device_id", "unknown");
                    advertisingIdType = prefs.getString("lm_device_id_type", "unknown");
                }

                // Also runs when a saved value is itself "unknown", so a cached placeholder is
                // replaced rather than kept.
                if (advertisingId.equals("unknown") || advertisingIdType.equals("unknown")) {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        // getAdvertisingIdInfo blocks while it reaches Play services and may not
                        // be called on the main thread, which is why this work runs in
                        // doInBackground.
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

                    } catch (IOException e){
                        PwLog.error(logTag, "Failed to get advertising id", e);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        PwLog.error(logTag, "Failed to get advertising id, Play services not available.", e);
                    } catch (GooglePlayServicesRepairableException e) {
                        PwLog.error(logTag, "Failed to get advertising id, Google play services repairable", e);
                    }

                    // The Play services id is used only when it was obtained and the user has not
                    // limited ad tracking. If a caught exception left adInfo null, or tracking is
                    // limited, the Android ID is used instead and the type is recorded as
                    // "AndroidId".
                    if(adInfo != null && !adInfo.isLimitAdTrackingEnabled()){
                        advertisingId = adInfo.getId();
                        advertisingIdType = "AndroidAdId";
                    } else {
                        advertisingId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        advertisingIdType = "AndroidId";
                    }

                    // store the id and its type in the preferences
                    prefs.edit().putString("lm_device_id_type", advertisingIdType).putString("lm_device_id", advertisingId).apply();
                }

                // These run after the id step on the same worker thread, so another thread can see
                // the advertising id already set while these fields are still null.
                packageName = context.getPackageName();
                macAddress = getMacAddress(context);
                bssid = getWifiBssid(context);
                ssid = getSsid(context);
                carrierName = getCarrierName(context);
                networkType = getNetworkType(context);
                ipAddress = getIpAddress(context);
                appIdentifier = getAppIdentifier(context);
                userAgent = getUserAgent();

                return null;
            }
        }.execute();
    }

    /**
     * Returns the BSSID of the current Wi-Fi connection as WifiInfo reports it, or an empty string
     * when the service or connection info is unavailable or permission is denied.
     */
    private String getWifiBssid(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wm != null) {
                WifiInfo conData = wm.getConnectionInfo();
                if (conData != null) {
                    return conData.getBSSID();
                }
            }
        } catch (SecurityException e) {
            PwLog.warn(logTag, "Failed to get device BSSID due to lack of permissions", null);
        }
        return "";
    }

    /**
     * Returns the operator name from TelephonyManager, or an empty string when no TelephonyManager
     * is available.
     */
    private String getCarrierName(Context context) {
        TelephonyManager teleMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (teleMan != null) {
            return teleMan.getNetworkOperatorName();
        }
        return "";
    }

    /**
     * Reads the http.agent system property, which is null when the property is unset.
     */
    private String getUserAgent() {
        return System.getProperty("http.agent");
    }

    /**
     * Maps the active network to "wifi" or "mobile"; any other type, no active network, or a
     * SecurityException yields an empty string.
     */
    private String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo wm = cm.getActiveNetworkInfo();
                if (wm != null) {
                    if (wm.getType() == ConnectivityManager.TYPE_WIFI) {
                        return "wifi";
                    } else if (wm.getType() == ConnectivityManager.TYPE_MOBILE)
                        return "mobile";
                }
            }
        } catch (SecurityException e) {
            PwLog.warn(logTag, "Failed to get device SSID due to lack of permissions", null);
        }
        return "";
    }

    private String getIpAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wm != null) {
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null) {
                    int ip = wi.getIpAddress();

                    return String.format(Locale.US, "%d.%d.%d.%d",
                            (ip & 0xff),
                            (ip >> 8 & 0xff),
                            (ip >> 16 & 0xff),
                            (ip >> 24 & 0xff));
                }
            }
        } catch (SecurityException e) {
            PwLog.warn(logTag, "Failed to get device IP Address due to lack of permissions", null);
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    private String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null) {
                    return info.getMacAddress();
                }
            }
        } catch (SecurityException e) {
            PwLog.warn(logTag, "Failed to get device mac address due to lack of permissions", null);
        }
        return "";
    }

    private String getSsid(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wm != null) {
                WifiInfo conData = wm.getConnectionInfo();
                if (conData != null) {
                    // getSSID returns the name as WifiInfo formats it, which for a UTF-8 name is
                    // wrapped in double quotes; it is passed on unchanged.
                    return conData.getSSID();
                }
            }
        } catch (SecurityException e) {
            PwLog.warn(logTag, "Failed to get device SSID due to lack of permissions", null);
        }
        return "";
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Returns the library version constant whatever context is passed; the background task stores
     * it as appIdentifier.
     */
    public String getAppIdentifier(Context context) {
        return CoreVersion.VERSION;
    }

    public String getAdvertisingIdType() {
        return advertisingIdType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getNetworkType() {
        return networkType;
    }
}
