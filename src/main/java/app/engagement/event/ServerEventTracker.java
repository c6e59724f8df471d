/*
 * Builds JSON event payloads and hands them to the shared module's sendEvent. Each public method
 * assembles a request object, in some cases starting from the SDK version JSON and adding the
 * device timezone, advertising ID and current location. It wraps the request as {"messaging":
 * {"request": ...}} and sends it with either the caller's Context or the one captured at
 * construction. JSON errors are caught and then logged or printed rather than passed to the
 * caller. The public constructor supplies a Firebase-backed scheduler, and the package constructor
 * accepts any scheduler.
 */
package app.engagement.event;

import android.content.Context;
import android.content.SharedPreferences;

import app.device.info.DeviceInfo;
import app.engagement.network.response.SyncResponse;
import app.campaign.geofence.Checks;
import app.campaign.geofence.SdkVersion;
import app.logging.AppLog;

import com.dorvofen.core.SharedModule;
import com.dorvofen.engagement.entities.ProfileAttribute;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerEventTracker implements EventTracker {

    private static final String TAG = "b";

    private final Context context;
    private final Long appId;
    private final DeviceInfo deviceInfo;
    private final SharedModule requestSender;

    /**
     * Creates a FirebaseTaskScheduler from the context and preferences, then delegates to the
     * package constructor.
     */
    public ServerEventTracker(Context context, SharedPreferences sp, DeviceInfo deviceInfo, SharedModule requestSender, Long appId) {
        this(context, new FirebaseTaskScheduler(context, sp), deviceInfo, requestSender, appId);
    }

    /**
     * Only context and taskScheduler are checked for null. deviceInfo and requestSender are
     * dereferenced later, when events are built or sent.
     */
    ServerEventTracker(final Context context, TaskScheduler taskScheduler, DeviceInfo deviceInfo, SharedModule requestSender, Long appId) {
        Checks.checkNotNull(context, "context == null");
        Checks.checkNotNull(taskScheduler, "taskScheduler == null");
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.requestSender = requestSender;
        this.appId = appId;
    }

    /**
     * Same envelope as postMessaging, but sent with the Context passed in rather than the stored
     * one.
     */
    private void postMessagingWithContext(Context context, JSONObject obj) {
        JSONObject messaging = new JSONObject();
        try {
            messaging.put("messaging", obj);
        } catch(JSONException ex) {
            ex.printStackTrace();
        }
        requestSender.sendEvent(context, messaging);
    }

    /**
     * Used by events whose methods take no Context, so they go out with the context captured at
     * construction.
     */
    private void postMessaging(JSONObject obj) {
        JSONObject messaging = new JSONObject();
        try {
            messaging.put("messaging", obj);
        } catch(JSONException ex) {
            ex.printStackTrace();
        }
        requestSender.sendEvent(context, messaging);
    }

    @Override
    public void sendGeofenceEntryResponse(Context context, long geoId, SyncResponse syncResponse) {
        try {
            JSONObject request = new JSONObject();
            request.put("campaignType", "GEOFENCE_ENTRY").put("eventType", "GEOFENCE_ENTRY_RESPONSE");
            // The raw sync response JSON is parsed again and echoed beside the request. Malformed
            // raw JSON throws JSONException here, so nothing is sent.
            JSONObject response = new JSONObject(syncResponse.getRawJson());
            JSONObject obj = new JSONObject().put("request", request).put("response", response);
            postMessagingWithContext(context, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void downloadGeofences(Context context, SyncResponse syncResponse) {
        // SdkVersion.toJson() can return null, in which case the event is only logged. Otherwise
        // that object itself becomes the request and receives the fields below.
        JSONObject event = SdkVersion.toJson();
        JSONArray inArray = new JSONArray(syncResponse.getInIds());

        if(event != null) {
            try {
                // searchRadius is 50.0 * 1000.0 = 50000.0, sent as a double. Location fields call
                // deviceInfo.getLocation() once per field, so it must return a location each time.
                JSONObject request = event.put("eventType", "DOWNLOAD_GEOFENCES")
                                        .put("timezone", deviceInfo.getTimeZoneId())
                                        .put("accuracy", deviceInfo.getLocation().getAccuracy())
                                        .put("longitude", deviceInfo.getLocation().getLongitude())
                                        .put("latitude", deviceInfo.getLocation().getLatitude())
                                        .put("searchRadius", 50.0 * 1000.0)
                                        .put("inside", inArray)
                                        .put("appId", appId)
                                        .put("deviceType", "PHONE");
                postMessagingWithContext(context, new JSONObject().put("request", request));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            AppLog.error(TAG, "Baseline analytic could not be composed", null);
        }
    }

    @Override
    public void sendGeofenceEntry(Context context, List<Long> newIds, List<Long> inSideGeofenceIds) {
        // newIds become the entries array and inSideGeofenceIds the inside array. Both go into the
        // request only if the SDK version JSON was available.
        JSONArray entries = new JSONArray(newIds);
        JSONObject event = SdkVersion.toJson();
        // A null SDK version object means the entry event is logged as an error and not sent.
        if(event != null) {
            try {
                JSONObject request = event.put("eventType", "GEOFENCE_ENTRY")
                                        .put("campaignType", "GEOFENCE_ENTRY")
                                        .put("timezone", deviceInfo.getTimeZoneId())
                                        .put("deviceId", deviceInfo.getAdvertisingId())
                                        .put("appId", appId)
                                        .put("accuracy", deviceInfo.getLocation().getAccuracy())
                                        .put("longitude", deviceInfo.getLocation().getLongitude())
                                        .put("latitude", deviceInfo.getLocation().getLatitude())
                                        .put("entries", entries)
                                        .put("inside", new JSONArray(inSideGeofenceIds));
                postMessagingWithContext(context, new JSONObject().put("request", request));
            } catch (JSONException ex) {
                AppLog.error(TAG, "failed to build geofence exit event", ex);
            }
        } else {
            AppLog.error(TAG, "Baseline analytic could not be composed", null);
        }
    }

    @Override
    public void sendAppLaunched(Long campaignId, String campaignType) {
        try {
            JSONObject request = new JSONObject();
            // org.json removes a key whose value is null, so a null campaignId or campaignType is
            // omitted from the request rather than sent as null.
            request.put("eventType", "CAMPAIGN_APP_LAUNCHED")
                    .put("campaignId", campaignId)
                    .put("campaignType", campaignType);
            JSONObject obj = new JSONObject().put("request", request);
            postMessaging(obj);
        } catch(JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void registerDevice(String deviceRegKey, SyncResponse syncResponse) {
        // Unlike the geofence events, registration carries deviceRegKey and the advertising ID
        // type but no appId. It is sent with the stored context.
        JSONArray inArray = new JSONArray(syncResponse.getInIds());
        JSONObject event = SdkVersion.toJson();
        if(event != null) {
            try {
                JSONObject request = event.put("eventType", "DEVICE_REGISTRATION")
                                        .put("deviceRegKey", deviceRegKey)
                                        .put("inside", inArray)
                                        .put("deviceId", deviceInfo.getAdvertisingId())
                                        .put("deviceIdType", deviceInfo.getAdvertisingIdType())
                                        .put("timezone", deviceInfo.getTimeZoneId())
                                        .put("accuracy", deviceInfo.getLocation().getAccuracy())
                                        .put("longitude", deviceInfo.getLocation().getLongitude())
                                        .put("latitude", deviceInfo.getLocation().getLatitude())
                                        .put("searchRadius", 50.0 * 1000.0)
                                        .put("deviceType", "PHONE");
                postMessaging(new JSONObject().put("request", request));
            } catch (JSONException ex) {
                AppLog.error(TAG, "failed to track device registration", ex);
            }
        } else {
            AppLog.error(TAG, "Baseline analytic could not be composed", null);
        }
    }

    @Override
    public void sendProfileAttributes(String deviceRegKey, ProfileAttribute profileAttribute){
        JSONObject attributes = new JSONObject();
        // Each attribute is copied as a string pair. A pair that throws is logged and skipped, and
        // the remaining attributes are still sent.
        for(Map.Entry<String,String> entry : profileAttribute.profileAttributes.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                attributes.put(key, value);
            } catch(JSONException ex) {
                AppLog.error(TAG, "failed to add attributes array", ex);
            }
        }
        try {
            // Built from a fresh object, so the update event carries only its type, the
            // registration key and the attributes, with no SDK version fields.
            JSONObject request = new JSONObject()
                    .put("eventType", "UPDATE_ATTRIBUTE")
                    .put("deviceRegKey", deviceRegKey)
                    .put("profileAttributes", attributes);
            postMessaging(new JSONObject().put("request", request));
        } catch (JSONException ex){
            AppLog.error(TAG, "failed to add profileAttributes array", ex);
        }
    }

    @Override
    public void sendGeofenceExit(Context context, List<Long> exitingIds, List<Long> insideGeofenceIds) {
        JSONArray exitingArray = new JSONArray(exitingIds);
        JSONArray insideArray = new JSONArray(insideGeofenceIds);
        try {
            // Also starts from a fresh object rather than SdkVersion.toJson(), so unlike entry it
            // is never skipped for a missing SDK object. Only apiVersion is added from SdkVersion.
            JSONObject request = new JSONObject()
                                    .put("eventType", "GEOFENCE_EXIT")
                                    .put("campaignType", "GEOFENCE_EXIT")
                                    .put("timezone", deviceInfo.getTimeZoneId())
                                    .put("appId", appId)
                                    .put("deviceId", deviceInfo.getAdvertisingId())
                                    .put("accuracy", deviceInfo.getLocation().getAccuracy())
                                    .put("longitude", deviceInfo.getLocation().getLongitude())
                                    .put("latitude", deviceInfo.getLocation().getLatitude())
                                    .put("exits", exitingArray)
                                    .put("inside", insideArray)
                                    .put("apiVersion", SdkVersion.getApiVersion());
            postMessagingWithContext(context, new JSONObject().put("request", request));
        } catch(JSONException ex) {
            AppLog.error(TAG, "failed to build geofence exit event", ex);
        }
    }

    @Override
    public void sendMessageReceived(Long campaignId, String campaignType) {
        try {
            JSONObject request = new JSONObject();
            // Same shape as the app-launched event; only eventType differs.
            request.put("eventType", "MESSAGE_RECEIVED")
                    .put("campaignId", campaignId)
                    .put("campaignType", campaignType);
            JSONObject obj = new JSONObject().put("request", request);
            postMessaging(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
