package com.dorvofen.core;

import android.location.Location;

import org.json.JSONObject;

/**
 * SharedModule.getLocation returns this type, which supplies app identifiers and fills device and
 * location data into JSON objects.
 */
public interface ServiceInfo {

  public String getAppVersion();

  public String getAppId();

  public int getLocationSource();

  public String getDeviceField(String field, String prefix, String suffix, String suffix2);

  public void addFields(String measurementModuleInfo2, JSONObject deviceInfoJSON, String[] strings);

  public void addLocation(JSONObject deviceInfoJSON, Location location);

  public void merge(JSONObject measurementModuleInfo2, JSONObject deviceInfoJSON);
}
