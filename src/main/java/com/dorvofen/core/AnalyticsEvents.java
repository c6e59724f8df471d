package com.dorvofen.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.dorvofen.core.analytics.AnalyticsCacheIntentService;
import com.dorvofen.core.internal.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hand off event to analytics service
 */
final class AnalyticsEvents {

    /**
     * Builds the installed modules registration event
     */
    /* package */ static Event buildInstalledModulesEvent(Context context, Location location)
            throws JSONException {

        PwLog.deprecatedLog("Analytics", "buildAnalyticsInstalledModules");
        String deviceID = PwCoreModule.getInstance().getCore().getDeviceId(context);
        String eventTemplate = PwCoreModule.getInstance().getCore().getServiceInfo().buildEventTemplate("MAAS_CORE", deviceID,
                SharedModule.getSharedInstance().getAppId(), "INSTALLED_MODULE_REGISTRATION");

        // With no template no event is built, and null is returned.
        if (eventTemplate == null) {
            return null;
        }
        String msg = "";

        if (eventTemplate != null) {
            // A malformed template throws JSONException to the caller, unlike the session
            // builders, which log the error and return null.
            JSONObject json = new JSONObject(eventTemplate);
            SharedModule.getSharedInstance().getServiceInfo().addInstalledModules("3.0", json,
                    PwCoreModule.getInstance().getModuleManager().getModuleNames());
            SharedModule.getSharedInstance().getServiceInfo().addLocation(json, location);
            msg = json.toString();
        }

        // Keyed by device ID, whereas session events are keyed by the app id.
        return new Event(SharedModule.getSharedInstance().getEventsUrl(), msg, deviceID);
    }

    /**
     * Builds the session pause event
     * 
     * @param context The context
     * @param appid The app id for the event
     */
    /* package */ static Event buildSessionPauseEvent(Context context, String appid,
            Location location, String venueId) {
        Event event = buildSessionEvent(context, appid, "SESSION_PAUSE",
                location, venueId);

        return event;
    }

    /**
     * Build the sdk version info.
     * 
     * @throws JSONException
     */
    /* package */ static Event buildSdkVersionEvent(Context context, String appId, String sdk)
            throws JSONException {

        PwLog.deprecatedLog("Analytics", "buildAnalyticsSdkVersion");
        String deviceID = PwCoreModule.getInstance().getCore().getDeviceId(context);
        String eventTemplate = PwCoreModule.getInstance().getCore().getServiceInfo().buildEventTemplate("MAAS_CORE", deviceID,
                SharedModule.getSharedInstance().getAppId(), "SDK_VERSION_REGISTRATION");

        String msg = "";

        if (eventTemplate != null) {
            JSONObject json = new JSONObject(eventTemplate);

            JSONObject sdkJson = new JSONObject();
            sdkJson.put("name", appId);
            sdkJson.put("version", sdk);
            
            json.put("sdk", sdkJson);
            msg = json.toString();
        }

        return new Event(SharedModule.getSharedInstance().getEventsUrl(), msg, deviceID);
    }

    /**
     * Create a basic analytic session event.
     * 
     * @param appid
     * @param eventType
     * @return
     */
    /* package */ static Event buildSessionEvent(Context context, String appid, String eventType,
            Location location, String venueId) {

        PwLog.deprecatedLog("Analytics", "buildAnalyticSessionEvent");

        // This throws on null, while the send* wrappers check context and appid first and only
        // log, so calls through them never reach this throw.
        if (appid == null || context == null || eventType == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }

        // Here appid fills the slot that the module and SDK builders fill with the device ID, and
        // venueId fills the slot they fill with the app id.
        String eventTemplate = PwCoreModule.getInstance().getCore().getServiceInfo().buildEventTemplate("MAAS_CORE", appid,
                venueId, eventType);

        if (eventTemplate != null) {
            try {

                JSONObject json = new JSONObject(eventTemplate);
                SharedModule.getSharedInstance().getServiceInfo().addLocation(json, location);
                String url = SharedModule.getSharedInstance().getEventsUrl();
                return new Event(url, json.toString(), appid);

            }
            catch (JSONException e) {
                // Parse failures fall through to return null, which sendEvent drops without
                // queueing.
                PwLog.warn("Analytics", "failed to parse json for analytic session event", e);
            }
        }

        // Also reached when no template is available, so callers must accept a null event.
        return null;

    }

    /**
     * Sends the session data to the server
     * 
     * @param context The context
     * @param appid The app id for the event
     * @param extra The JSON object containing the extra data
     */
    /* package */ static void sendSessionExtra(Context context, String appid, JSONObject extra,
            String venueId) {
        // These checks run first so that buildSessionExtraEvent never throws for a null appid on
        // this path.
        if (context == null) {
            PwLog.warnDebug("Analytics", "Error while sending Session Extra: Null context.");
            return;
        }
        if (appid == null) {
            PwLog.warnDebug("Analytics", "Error while sending Session Extra: Null Session ID.");
            return;
        }
        Event ev = buildSessionExtraEvent(appid, extra, venueId);
        sendEvent(context, ev);
    }

    /**
     * Builds the session resume event
     * 
     * @param context The context
     * @param appid The app id for the event
     * @param location The location for the event
     */
    /* package */ static Event buildSessionResumeEvent(Context context, String appid,
            Location location, String venueId) {
        return buildSessionEvent(context, appid, "SESSION_RESUME", location,
                venueId);
    }

    /**
     * send (hand off) a event to the message queue. Everyone should go through
     * this for event sending
     * 
     * @param context
     * @param ev
     */
    /* package */ static void sendEvent(Context context, Event ev) {
        PwLog.deprecatedLog("Analytics", "sendAnalyticEvent: " + ev);
        // A null event, from a missing template or bad JSON, is dropped here, so nothing reaches
        // the cache service.
        if (ev != null) {
            PwLog.info("Analytics", "Adding event to cache");
            Intent intent = new Intent(context, AnalyticsCacheIntentService.class);
            intent.putExtra("event", ev);
            AnalyticsCacheIntentService.enqueueWork(context, intent);
        }

    }

    /* package */static void sendInstalledModules(Context context, Event event) {
        PwLog.deprecatedLog("Analytics", "sendAnalyticsInstalledModules: " + event);
        // Returning before markSent leaves the flag unset, so a later call with a built event can
        // still send.
        if (event == null) {
            return;
        }

        sendEvent(context, event);
        // The flag is set once the event is queued. It does not wait for a server response.
        markSent(context);
    }

    /**
     * Convenience method for checking if we have already sent module
     * registration data off this device
     * 
     * @param context
     * @return
     */
    /* package */   static boolean isSent(Context context) {

        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                "com.dorvofen.core.analytics", Context.MODE_PRIVATE);
        // Defaults to false when the key has never been written or has been cleared.
        return preferences.getBoolean("com.dorvofen.core.analytics.sent", false);
    }

    /**
     * Convenience method for marking the registration data sent status. To be
     * used only after sending to the server.
     * 
     * @param context
     */
    /* package */   static void markSent(Context context) {

        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                "com.dorvofen.core.analytics", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("com.dorvofen.core.analytics.sent", true);
        // apply() writes to disk asynchronously, but an isSent call in the same process right
        // after still reads true from memory.
        editor.apply();
    }

    /**
     * reset the sent status flag. useful for debug and unit tests.
     * 
     * @param context
     */
    /* package */static void clearSentFlag(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                "com.dorvofen.core.analytics", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = preferences.edit();
        // Removing the key, rather than writing false, makes isSent fall back to its default of
        // false.
        e.remove("com.dorvofen.core.analytics.sent");
        e.apply();
    }

    /**
     * Sends the session start event
     * 
     * @param context The context
     * @param appid The app id for the event
     * @param location The location for the event
     */
    /* package */static void sendSessionStart(Context context, String appid, Location location,
            String venueId) {
        if (context == null) {
            PwLog.warnDebug("Analytics", "Error while sending Session Start: Null context.");
            return;
        }
        if (appid == null) {
            PwLog.warnDebug("Analytics", "Error while sending Session Start: Null Session ID.");
            return;
        }
        // This cannot throw, because context and appid were checked above and the event type is a
        // constant.
        sendEvent(context, buildSessionStartEvent(context, appid, location, venueId));
    }

    /**
     * Sends the session pause event
     * 
     * @param context The context
     * @param appid The app id for the event
     * @param l The location for the event
     */
    /* package */static void sendSessionPause(Context context, String appid, Location l,
            String venueId) {
        if (context == null) {
            PwLog.warnDebug("Analytics", "Error while sending Session Pause: Null context.");
            return;
        }
        if (appid == null) {
            PwLog.warnDebug("Analytics", "Error while sending Session Pause: Null Session ID.");
            return;
        }
        sendEvent(context, buildSessionPauseEvent(context, appid, l, venueId));

    }

    /**
     * Sends the session resume event
     * 
     * @param context The context
     * @param appid The app id for the event
     * @param l The location for the event
     */
    /* package */static void sendSessionResume(Context context, String appid, Location l,
            String venueId) {
        if (context == null) {
            PwLog.warnDebug("Analytics", "Error while sending Session Resume: Null context.");
            return;
        }
        if (appid == null) {
            PwLog.warnDebug("Analytics", "Error while sending Session Resume: Null Session ID.");
            return;
        }
        sendEvent(context, buildSessionResumeEvent(context, appid, l, venueId));

    }

    /**
     * Builds the session start event
     * 
     * @param context The context
     * @param appid The app id for the event
     * @param location The location for the event
     */
    /* package */static Event buildSessionStartEvent(Context context, String appid,
            Location location, String venueId) {
        return buildSessionEvent(context, appid, "SESSION_START", location,
                venueId);
    }

    /**
     * Create a basic analytic session event extra.
     * 
     * @param appid The root app id
     * @param extra the extra data as JSON
     * @param venueId The venue id - can be null
     * @return The event
     */
    private static Event buildSessionExtraEvent(String appid, JSONObject extra,
            String venueId) {
        PwLog.deprecatedLog("Analytics", "buildAnalyticSessionEventExtra");

        // Only appid is required. Extra and venueId are passed on as given.
        if (appid == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }

        String eventTemplate = PwCoreModule.getInstance().getCore().getServiceInfo().buildEventTemplate("MAAS_CORE", appid,
                venueId, "SESSION_EXTRA");

        if (eventTemplate != null) {
            try {

                JSONObject json = new JSONObject(eventTemplate);
                SharedModule.getSharedInstance().getServiceInfo().merge(json, extra);
                String url = SharedModule.getSharedInstance().getEventsUrl();
                return new Event(url, json.toString(), appid);

            }
            catch (JSONException e) {
                PwLog.warn("Analytics", "failed to parse json for analytic session event extra", e);
            }
        }

        return null;

    }

}
