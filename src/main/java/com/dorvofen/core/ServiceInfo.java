package com.dorvofen.core;

import android.location.Location;

import org.json.JSONObject;

/**
 * SharedModule.getServiceInfo returns this type, which supplies app identifiers and fills device and
 * location data into JSON objects.
 */
public interface ServiceInfo {

  public String getAppVersion();

  public String getAppId();

  public int getLocationSource();

  public String buildEventTemplate(String eventSource, String deviceId, String sessionId, String eventType);

  public void addInstalledModules(String schemaVersion, JSONObject json, String[] moduleNames);

  public void addLocation(JSONObject deviceInfoJSON, Location location);

  public void merge(JSONObject target, JSONObject extra);
}
