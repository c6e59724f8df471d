/*
 * Builds the JSON of analytics events. The constructor stores the application context, the owning
 * module and the device-field source, and reads the version name once. buildEventTemplate
 * assembles the event as a string with a nested device object. The other methods add the installed
 * modules, a location or extra keys to objects the caller already holds. A JSONException is logged
 * and swallowed, and only buildEventTemplate signals it, by returning null.
 */
package com.dorvofen.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dorvofen.core.internal.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ServiceInfo of {@link ModuleBase}: builds the JSON template of an event from the app's
 * identifiers and the device fields {@link DeviceInfo} gathers.
 */
final class DefaultServiceInfo implements ServiceInfo {

  private final Context context;
  private final ModuleBase module;
  private final DeviceInfo deviceInfo;
  /** Read once: every event template carries it. */
  private final String appVersion;

  DefaultServiceInfo(Context context, ModuleBase module, DeviceInfo deviceInfo) {
    this.context = context;
    this.module = module;
    this.deviceInfo = deviceInfo;
    this.appVersion = versionName(context);
  }

  private static String versionName(Context context) {
    try {
      // An unknown package yields null. Since JSONObject.put with a null value removes the key,
      // the template then has no appVersion field.
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  @Override
  public String getAppVersion() {
    return appVersion;
  }

  @Override
  public String getAppId() {
    // Read from the module on each call, not cached, so it is null until initModule has run.
    return module.getAppId();
  }

  /**
   * 1 when the fine location the events carry may be read, otherwise 0.
   */
  @Override
  public int getLocationSource() {
    // Checked on each call, so a permission granted or revoked later shows up in the next location
    // added.
    return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED ? 1 : 0;
  }

  /**
   * The event template: source, type, the two ids the caller gives, app and device fields.
   * Null if the JSON can't be built.
   */
  @Override
  public String buildEventTemplate(String eventSource, String deviceId, String sessionId, String eventType) {
    try {
      // The DeviceInfo getters may return null. Any such field is left out of the device object,
      // because put with null removes the key.
      JSONObject device = new JSONObject()
          .put("platform", "Android")
          .put("osVersion", Build.VERSION.RELEASE)
          .put("manufacturer", Build.MANUFACTURER)
          .put("model", Build.MODEL)
          .put("timeZone", TimeZone.getDefault().getID())
          .put("language", Locale.getDefault().getLanguage())
          .put("advertisingId", deviceInfo.getAdvertisingId())
          .put("advertisingIdType", deviceInfo.getAdvertisingIdType())
          .put("carrierName", deviceInfo.getCarrierName())
          .put("networkType", deviceInfo.getNetworkType())
          .put("macAddress", deviceInfo.getMacAddress())
          .put("ipAddress", deviceInfo.getIpAddress())
          .put("ssid", deviceInfo.getSsid())
          .put("bssid", deviceInfo.getBssid());
      // eventTime is taken here in milliseconds, so it is the moment the template is built, not
      // when the event is sent.
      JSONObject json = new JSONObject()
          .put("eventSource", eventSource)
          .put("eventType", eventType)
          .put("deviceId", deviceId)
          .put("sessionId", sessionId)
          .put("eventTime", System.currentTimeMillis())
          .put("appId", getAppId())
          .put("appPackage", context.getPackageName())
          .put("appVersion", getAppVersion())
          .put("sdkVersion", CoreVersion.VERSION)
          .put("device", device);
      return json.toString();
    } catch (JSONException e) {
      PwLog.warn("ServiceInfo", "failed to build the event template", e);
      return null;
    }
  }

  @Override
  public void addInstalledModules(String schemaVersion, JSONObject json, String[] moduleNames) {
    try {
      // If the second put throws, schemaVersion is already in the object, so the caller can be
      // left with a half-filled object.
      json.put("schemaVersion", schemaVersion);
      // A null array becomes an empty one, so installedModules is always present when the put
      // succeeds.
      json.put("installedModules", new JSONArray(moduleNames == null ? new String[0] : moduleNames));
    } catch (JSONException e) {
      PwLog.warn("ServiceInfo", "failed to add the installed modules", e);
    }
  }

  /**
   * Adds nothing for a null location.
   */
  @Override
  public void addLocation(JSONObject deviceInfoJSON, Location location) {
    if (location == null) {
      return;
    }
    try {
      // Any location key already in the object is replaced.
      deviceInfoJSON.put("location", new JSONObject()
          .put("latitude", location.getLatitude())
          .put("longitude", location.getLongitude())
          .put("accuracy", location.getAccuracy())
          .put("altitude", location.getAltitude())
          .put("time", location.getTime())
          .put("source", getLocationSource()));
    } catch (JSONException e) {
      PwLog.warn("ServiceInfo", "failed to add the location", e);
    }
  }

  /**
   * Copies every key of the second object into the first; a null second object adds nothing.
   */
  @Override
  public void merge(JSONObject target, JSONObject extra) {
    if (extra == null) {
      return;
    }
    try {
      for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
        String key = keys.next();
        // Keys in extra overwrite those already in target. For example, target {"a":1} merged with
        // {"a":2,"b":3} becomes {"a":2,"b":3}.
        target.put(key, extra.get(key));
      }
    } catch (JSONException e) {
      // Keys copied before the failure stay in target.
      PwLog.warn("ServiceInfo", "failed to merge the extra data", e);
    }
  }
}
