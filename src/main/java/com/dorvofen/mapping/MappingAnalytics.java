/*
 * Builds analytics events for building loads and blue-dot acquisition and queues them for
 * background delivery. Each public log method gets the app id and an event template from the core
 * module, parses the template as JSON, adds its own fields, and wraps the result with the events
 * URL in an Event. sendAnalyticEvent then checks the send_analytics boolean resource and passes
 * the event to AnalyticsCacheIntentService. If the template is null or fails to parse, the event
 * is still queued, with an empty data string.
 */
package com.dorvofen.mapping;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.SharedModule;
import com.dorvofen.core.analytics.AnalyticsCacheIntentService;
import com.dorvofen.core.internal.Event;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class MappingAnalytics {

    private static final String TAG = "com.dorvofen.mapping.a";

    /**
     * This is read on each call, so it follows whatever events URL the shared module holds at that
     * moment.
     */
    private static String buildEventsUrl() {
        return SharedModule.getSharedInstance().getEventsUrl() + "/events";
    }

    public static void logBlueDotEvent(Context context, long buildingId, String buildingName, Location location, float blueDotAcquisitionTime) {
        String appId = PwCoreModule.getInstance().getCore().getAppId();
        String eventsData = PwCoreModule.getInstance().getCore()
                .getServiceInfo()
                .buildEventTemplate("MAAS_MAPPING", appId, currentUtcTimestamp(), "BLUE_DOT_ACQUISITION_TIME");

        // This is the fallback payload. It stays empty when the template is null or is not valid
        // JSON, and the event is then sent with it.
        String data = "";

        if(eventsData != null) {
            try {
                JSONObject jsonObj = new JSONObject(eventsData);
                // Field errors are caught inside addBlueDotFields, so the catch below only sees
                // failures from parsing the template.
                addBlueDotFields(jsonObj, buildingId, buildingName, location, blueDotAcquisitionTime);
                data = jsonObj.toString();
            } catch (JSONException e) {
                PwLog.warnDebug(TAG, "Error adding blue dot info to JSON data: " + e.getMessage());
            }
        }

        // The event is built even when data is empty.
        Event analyticsEvent = new Event(buildEventsUrl(), data, appId);
        sendAnalyticEvent(context, analyticsEvent);
    }

    public static void logBuildingLoadedEvent(Context context, long buildingId, String buildingName, String venueGuid) {
        String appId = PwCoreModule.getInstance().getCore().getAppId();
        String eventsData = PwCoreModule.getInstance().getCore()
                .getServiceInfo()
                .buildEventTemplate("MAAS_MAPPING", appId, currentUtcTimestamp(), "BUILDING_LOADED");

        String data = "";

        if(eventsData != null) {
            try {
                JSONObject jsonObj = new JSONObject(eventsData);
                addBuildingFields(jsonObj, buildingId, buildingName, venueGuid);
                data = jsonObj.toString();
            } catch (JSONException e) {
                PwLog.warnDebug(TAG, "Error adding building info to JSON data: " + e.getMessage());
            }
        }

        Event analyticsEvent = new Event(buildEventsUrl(), data, appId);
        sendAnalyticEvent(context, analyticsEvent);
    }

    /**
     * Passes the event as the "event" extra and enqueues it, leaving delivery to the service.
     */
    private static void cacheEvent(Context context, Event event) {
        PwLog.info(TAG, "Adding event to cache");
        Intent intent = new Intent(context, AnalyticsCacheIntentService.class);
        intent.putExtra("event", event);
        AnalyticsCacheIntentService.enqueueWork(context, intent);
    }

    /**
     * All puts share one try, so a JSONException stops the remaining puts but keeps those already
     * made. location must be non-null, because a NullPointerException is not caught here.
     */
    private static void addBlueDotFields(JSONObject jsonObject, long buildingId, String buildingName, Location location, float blueDotAcquisitionTime) {
        try
        {
            // The cast keeps only the low 32 bits, so an id of 4294967297 is written as 1.
            jsonObject.put("buildingId", (int) buildingId);
            jsonObject.put("buildingName", buildingName);

            JSONObject locationJson = new JSONObject();
            locationJson.put("lat", location.getLatitude());
            locationJson.put("long", location.getLongitude());
            locationJson.put("hAccuracy", location.getAccuracy());
            // Missing location extras or a missing floor id key is read as 0.
            locationJson.put("floorId", location.getExtras() == null ? 0L : location.getExtras().getLong("com.dorvofen.location.LocationExtras.FloorId"));
            jsonObject.put("indoorLocation", locationJson);

            jsonObject.put("blueDotAcquisitionTime", blueDotAcquisitionTime);
        }
        catch(JSONException e)
        {
            PwLog.warnDebug(TAG, "Error building json data: " + e.getMessage());
        }
    }

    private static void addBuildingFields(JSONObject jsonObject, long buildingId, String buildingName, String venueGuid) {
        try
        {
            jsonObject.put("buildingId", (int) buildingId);
            jsonObject.put("buildingName", buildingName);
            jsonObject.put("venueGuid", venueGuid);
        }
        catch(JSONException e)
        {
            PwLog.warnDebug(TAG, "Error building json data: " + e.getMessage());
        }
    }

    /**
     * Formats the current time in UTC to whole seconds and drops milliseconds. Locale.US keeps
     * digits and separators fixed whatever the device locale, and the formatter's own time zone
     * decides the output.
     */
    private static String currentUtcTimestamp() {
        long currentTime = System.currentTimeMillis();
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        GregorianCalendar utcDate = new GregorianCalendar(utcTimeZone);
        utcDate.setTimeInMillis(currentTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        formatter.setTimeZone(utcTimeZone);
        return formatter.format(utcDate.getTime());
    }

    /**
     * Reads the flag on every call. When it is false or the event is null, only a warning is
     * logged and nothing is queued.
     */
    private static void sendAnalyticEvent(Context context, Event event) {
        PwLog.deprecatedLog(TAG, "sendAnalyticEvent: "+event);
        boolean isAnalyticsEnabled = context.getResources().getBoolean(BooleanResources.send_analytics);

        if(event != null && isAnalyticsEnabled) {
            cacheEvent(context, event);
        } else {
            PwLog.warnLog(TAG,"To send Analytics events please Enable in Strings.xml file");
        }
    }

}
