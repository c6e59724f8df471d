/*
 * Collects device, network and identifier details, filling most fields on a background task that
 * the constructor starts. The advertising identifier and its type are first taken from the given
 * preferences. Only when either is absent or still "unknown" does the task query the
 * advertising-id client, fall back to the platform Android ID if that fails, and store the new
 * pair. Connection, operator, SDK-version and user-agent values are then read once each through
 * small helpers. Getters read fields directly, so until the task finishes they return the initial
 * "unknown" values, while location is asked of the supplied source on every call.
 */
package app.device.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import app.campaign.ResourceIds;
import app.location2.LocationSource;
import app.logging.AppLog;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dorvofen.engagement.internal.preferences.DatabasePreferences;

import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {

    private static final String TAG = "b";

    /**
     * Volatile because the background task writes it while getters may read it on other threads;
     * "unknown" is also the sentinel the task tests to decide whether a fresh lookup is needed.
     */
    private volatile String advertisingId = "unknown";
    private volatile String advertisingIdType = "unknown";
    private String packageName;
    private String macAddress;
    private String bssid;
    private String ssid;
    private String operatorName;
    private String networkType;
    /**
     * Captured once, at construction, from the default time zone; later changes to the device zone
     * are not reflected.
     */
    private String timeZoneId = TimeZone.getDefault().getID();
    private String ipAddress;
    /**
     * Stays "unknown" until the task reaches readSdkVersion, so early callers see the placeholder.
     */
    private volatile String sdkVersion = "unknown";
    private String userAgent;

    private final LocationSource locationSource;

    /**
     * The lint suppression covers the anonymous AsyncTask below, which captures the context and
     * preferences for as long as it runs.
     */
    @SuppressLint("StaticFieldLeak")
    public DeviceInfo(final Context context, final DatabasePreferences preferences, LocationSource locationSource) {
        String osVersion = Build.VERSION.RELEASE;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String languageCode = Locale.getDefault().getLanguage();

        this.locationSource = locationSource;


        // Runs after the constructor returns, so nothing below is guaranteed to be set when the
        // caller first uses this object.
        new AsyncTask<Void, Void, Void>() {
            @Override
            @SuppressLint("HardwareIds")
            protected Void doInBackground(Void... voids) {

                //Retrieve previous from shared preferences.
                if (preferences.contains("lm_device_id") && preferences.contains("lm_device_id_type")) {
                    // Both keys must be present to reuse the stored pair; a stored "unknown" still
                    // fails the check below and forces a new lookup.
                    advertisingId = preferences.getString("lm_device_id", "unknown");
                    advertisingIdType = preferences.getString("lm_device_id_type", "unknown");
                }



                //Retrieve the new advertisingId from Google if we have none.
                if (advertisingId.equals("unknown") || advertisingIdType.equals("unknown")) {
                    // Reached on a first run, when preferences lack the keys, or when an earlier
                    // run stored "unknown" for either value.
                    AdvertisingIdClient.Info advertisingIdInfo = null;
                    try {
                        // The call blocks and the library rejects it on the main thread, so it has
                        // to stay inside doInBackground.
                        advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    } catch (Exception e) {
                        // Any exception, such as the services being unavailable, is logged and
                        // leaves the info null, which selects the Android ID path.
                        AppLog.warn(TAG, "Failed to get advertising id", e);
                    }
                    if (advertisingIdInfo != null) {
                        advertisingId = advertisingIdInfo.getId();
                        // The type string records which source produced the id, so consumers can
                        // tell an advertising id from an Android ID.
                        advertisingIdType = "AndroidAdID";
                    } else { // fall back to the Android ID instead
                        advertisingId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // Whichever branch ran, the pair is then written with a blocking commit on
                        // this worker thread, so later constructions take the stored-values path
                        // instead of querying again.
                        advertisingIdType = "AndroidID";
                    }

                    //Save the new advertisingId to shared preferences.
                    preferences.edit()
                            .putString("lm_device_id_type", advertisingIdType)
                            .putString("lm_device_id", advertisingId)
                            .commit();
                }


                // Each helper runs once, in this order; the values are not refreshed when the
                // connection changes.
                packageName = context.getPackageName();
                macAddress = readMacAddress(context);
                bssid = readBssid(context);
                ssid = readSsid(context);
                operatorName = readOperatorName(context);
                networkType = readNetworkType(context);
                ipAddress = readIpAddress(context);
                sdkVersion = readSdkVersion(context);
                // Reads the http.agent system property, which the platform sets to its default
                // HTTP user agent; the result is null if the property is unset.
                userAgent = readUserAgent();
                return null;
            }
        }.execute();

    }

    /**
     * Yields "" when the Wi-Fi service or its connection info is unavailable, or when permission
     * is missing; otherwise whatever getBSSID returns, which can be null when not connected.
     */
    private String readBssid(Context context) {
        String bssid = "";
        try {
            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                if (wifiInfo != null) {
                    bssid = wifiInfo.getBSSID();
                }
            }
        } catch (SecurityException e) {
            AppLog.error(TAG, "Failed to get device BSSID due to lack of permissions", null);
        }
        return bssid;
    }

    /**
     * Has no permission handling; yields "" only when the telephony service is absent, and
     * otherwise the registered operator name, which is empty on devices without a network
     * operator.
     */
    private String readOperatorName(Context context) {
        String operatorName = "";
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            operatorName = tm.getNetworkOperatorName();
        }
        return operatorName;
    }

    /**
     * Classifies only the active network: Wi-Fi gives "wifi" and mobile gives "mobile", while any
     * other type, or no active network, gives "".
     */
    private String readNetworkType(Context context) {
        String networkType = "";
        try {
            ConnectivityManager connectionManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectionManager != null) {
                NetworkInfo connectionInfo = connectionManager.getActiveNetworkInfo();
                if (connectionInfo != null) {
                    if (connectionInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkType = "wifi";
                    } else if (connectionInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        networkType = "mobile";
                    }
                }
            }
        } catch (SecurityException e) {
            AppLog.error(TAG, "Failed to get device SSID due to lack of permissions", null);
        }
        return networkType;
    }

    private String readIpAddress(Context context) {
        String ipAddress = "";
        try {
            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                if (wifiInfo != null) {
                    ipAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                }
            }
        } catch (SecurityException e) {
            AppLog.error(TAG, "Failed to get device IP Address due to lack of permissions", null);
        }
        return ipAddress;
    }

    /**
     * The lint suppression acknowledges a hardware identifier read; newer platform versions may
     * return a constant value rather than the real address.
     */
    @SuppressLint("HardwareIds")
    private String readMacAddress(Context context) {
        String macAddress = "";
        try {
            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                if (wifiInfo != null) {
                    macAddress = wifiInfo.getMacAddress();
                }
            }
        } catch (SecurityException e) {
            AppLog.error(TAG, "Failed to get device mac address due to lack of permissions", null);
        }
        return macAddress;
    }

    /**
     * Returns the SSID as the platform gives it, including the surrounding double quotes it adds
     * for readable names.
     */
    private String readSsid(Context context) {
        String ssid = "";
        try {
            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                if (wifiInfo != null) {
                    ssid = wifiInfo.getSSID();
                }
            }
        } catch (SecurityException e) {
            AppLog.error(TAG, "Failed to get device SSID due to lack of permissions", null);
        }

        return ssid;
    }

    private String readUserAgent() {
        return System.getProperty("http.agent");
    }
    private String readSdkVersion(Context context) {
        // Reads the version string from the resource id exposed by ResourceIds.
        return context.getString(ResourceIds.engagement_sdk_version);
    }

    /**
     * Returns "unknown" until the background task has loaded or fetched an id.
     */
    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getAdvertisingIdType() {
        return advertisingIdType;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }


    /**
     * Delegates on every call with no caching here; with LocationProvider this may wait on a
     * location fetch.
     */
    public Location getLocation() {
        return locationSource.getLastLocation();
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
