/*
 * Builds JSON event bodies from device and location details and posts them asynchronously with
 * OkHttp to endpoints resolved against a base URL. Most public methods start from createBaseEvent
 * or buildEventJson, add an eventType and its fields, and hand the text to postEvent. postEvent
 * parses a successful reply into a SyncResponse, passes it to the caller's callback and then to
 * every listener registered through addListener. updateProfileAttributes has its own request path
 * and reports no body. checkDeviceRegistration uses stored preferences to decide whether to resend
 * a device registration after an SDK version change.
 */
package app.engagement.network;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import app.campaign.Engagement;
import app.campaign.ResultCallback;
import app.device.info.DeviceInfo;
import app.engagement.network.response.SyncResponse;
import app.logging.AppLog;
import com.dorvofen.engagement.entities.ProfileAttribute;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManagerImpl implements NetworkManager {
    private static final String TAG = "c";

    private final OkHttpClient client;
    private final DeviceInfo deviceInfo;
    /**
     * Every request path, such as v3/events, is resolved against this URL by HttpUrl.resolve, so
     * it needs a trailing slash for the path to be appended rather than replace its last segment.
     */
    private HttpUrl baseUrl;
    /**
     * Listeners are only ever appended, and they are called in order of addition after each
     * successful postEvent reply; updateProfileAttributes never notifies them.
     */
    private final List<ResponseListener> listeners;

    public NetworkManagerImpl(DeviceInfo deviceInfo, OkHttpClient client, HttpUrl baseUrl) {
        this.client = client;
        this.deviceInfo = deviceInfo;
        this.baseUrl = baseUrl;

        listeners = new ArrayList<>();
    }

    /**
     * Fills the fields every event shares. geoFenceDelta is written as true here, and the geofence
     * download methods overwrite it with their argument after this returns. With a null location
     * no latitude, longitude or accuracy keys are written at all.
     */
    private JSONObject buildEventJson(final Location location) throws JSONException {
        JSONObject body = new JSONObject();

        body.put("osVersion", Build.VERSION.SDK_INT);
        body.put("timeZone", TimeZone.getDefault().getID());
        body.put("osType", "Android - " + android.os.Build.VERSION.RELEASE);
        body.put("geoFenceDelta", true);
        body.put("deviceType", Build.MODEL + " - " + Build.MANUFACTURER);
        // stamp the event with the sdk version
        body.put("sdkVersion", deviceInfo.getSdkVersion());

        if (location != null) {
            // Zeros are written instead of NaN because JSONObject.put rejects NaN with a
            // JSONException. Only latitude is tested, so a NaN in the other fields would surface
            // as that exception in the calling method, which passes it to callback.onFailure when
            // a callback is given.
            if (Double.isNaN(location.getLatitude())) {
                AppLog.debug(TAG, "NaN for last Location: " + location.toString(), null);
                body.put("latitude", 0.0);
                body.put("longitude", 0.0);
                body.put("accuracy", 0.0);
            } else {
                body.put("latitude", location.getLatitude());
                body.put("longitude", location.getLongitude());
                body.put("accuracy", location.getAccuracy());
            }
        }

        body.put("searchRadius", 50000.0);
        body.put("deviceId", deviceInfo.getAdvertisingId());

        return body;
    }

    /**
     * Every event kind goes to the same v3/events endpoint, and the eventType field inside
     * bodyText tells them apart. The call is enqueued, so this returns at once and the callback
     * runs later on an OkHttp worker thread.
     */
    private void postEvent(final ResultCallback<SyncResponse> callback, final String bodyText) {
        Request.Builder builder = new Request.Builder();
        builder.url(baseUrl.resolve(String.format(Locale.US, "v3/events")));
        builder.addHeader("Content-Type", "application/json");
        builder.post(RequestBody.create(MediaType.parse("JSON"), bodyText));
        Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx status codes count as success.
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, which is why this branch needs
                    // no response.close().
                    String body = response.body().string();
                    AppLog.verbose("NetworkManagerImpl", "Body: " + body, null);
                    // SyncResponse swallows its own parse errors, so a malformed body still
                    // reaches onSuccess, holding whatever lists were filled before the failure.
                    SyncResponse syncResponse = new SyncResponse(body);

                    if (callback != null) {
                        callback.onSuccess(syncResponse);
                    }

                    // Listeners run after the callback, on the same worker thread, and all receive
                    // the same SyncResponse instance.
                    for (ResponseListener listener : listeners) {
                        listener.onSyncResponse(syncResponse);
                    }
                } else {
                    if (callback != null) {
                        // Non-2xx replies are reported as an Error carrying the HTTP reason phrase
                        // rather than as an HttpException, and listeners are not told of them.
                        callback.onFailure(new Error(response.message()));
                    }
                    response.close();
                }
            }
        });
    }

    /**
     * Uses the location DeviceInfo reports at call time; if that location is null, the coordinate
     * keys are left out.
     */
    private JSONObject createBaseEvent() throws JSONException {
        return buildEventJson(deviceInfo.getLocation());
    }

    @SuppressLint("ApplySharedPref")
    private boolean updateSdkVersionIfChanged() {
        String sdkVersion = Engagement.getPreferences().getString("sdkVersion", "");
        String currentAppId = Engagement.getPreferences().getString("appId", "");

        // true when a different, non-empty sdk version was stored and the stored app id is not the sdk's
        boolean shouldSendRegistration = !sdkVersion.equals(deviceInfo.getSdkVersion())
                && !sdkVersion.isEmpty() && !currentAppId.equals("com.dorvofen.engagement");
        if (shouldSendRegistration) {
            AppLog.verbose(TAG, "DeviceReg from sdk update", null);
            // commit() writes synchronously, so the new values are stored before registerDevice is
            // sent; the SuppressLint annotation silences the lint advice to use apply().
            Engagement.getPreferences().edit().putString("sdkVersion", deviceInfo.getSdkVersion())
                    .putString("appId", "com.dorvofen.engagement").commit();
        }

        return shouldSendRegistration;
    }

    /**
     * Sends a registration only when updateSdkVersionIfChanged returns true. The stored token is
     * read twice: once for the request, and again on success to hand to the registry together with
     * the reply. An empty token is sent without a deviceRegKey field because registerDevice drops
     * it.
     */
    public void checkDeviceRegistration() {
        AppLog.verbose(TAG, "Checking to send device reg" , null);
        if(updateSdkVersionIfChanged()){
            registerDevice(Engagement.getPreferences().getString("lm_gcm_registration_token", ""), new ResultCallback<SyncResponse>() {
                @Override
                public void onSuccess(SyncResponse response) {
                    AppLog.info(TAG, "Succeed to send device registration for SDK change." , null);
                    Engagement.getRegistry().registerDevice(Engagement.getPreferences().getString("lm_gcm_registration_token", ""), response);
                }

                @Override
                public void onFailure(Throwable t) {
                    // The preferences were already committed before the request, so a failed send
                    // is not retried by a later checkDeviceRegistration call.
                    AppLog.error(TAG, "Failed to send device registration for SDK version update. Engagement functionality will not be available until app restart and successful device registration" , t);
                }
            });
        }
    }

    @Override
    public void downloadPromotion(long campaignId, ResultCallback<SyncResponse> callback) {
        try {
            JSONObject body = createBaseEvent();
            body.put("eventType", "DOWNLOAD_PROMOTION");

            JSONObject callbackData = new JSONObject();
            callbackData.put("campaignId", campaignId);
            body.put("callbackData", callbackData);

            postEvent(callback, body.toString());
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    @Override
    public void addListener(ResponseListener listener) {
        // Listeners are not deduplicated: adding the same listener twice makes it run twice per
        // reply.
        listeners.add(listener);
    }

    @Override
    public void updateProfileAttributes(ProfileAttribute profileAttribute, final ResultCallback<Void> callback) {
        JSONObject outerJson = new JSONObject();
        try {
            outerJson.put("deviceId", deviceInfo.getAdvertisingId());
            JSONObject attributesJson = new JSONObject();
            // Values are put as they are, so JSONObject decides how each one is written, and a
            // value it rejects raises JSONException.
            for (String key : profileAttribute.profileAttributes.keySet()) {
                attributesJson.put(key, profileAttribute.profileAttributes.get(key));
            }
            outerJson.put("profileAttributes", attributesJson);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
            // Nothing is sent for attributes that can't be written, so the callback hears once.
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("JSON"), outerJson.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(baseUrl.resolve("v3/attribute"));
        builder.addHeader("Content-Type", "application/json");
        builder.post(body);
        Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    if (callback != null) {
                        // The response is wrapped so that getMessage yields its HTTP reason
                        // phrase.
                        callback.onFailure(new HttpException(response));
                    }
                }
                // The response is closed in both branches because this path never reads the body.
                response.close();
            }
        });
    }

    @Override
    public void updateDeviceRegKey(String deviceRegistrationKey, ResultCallback<SyncResponse> callback) {
        try {
            JSONObject body = createBaseEvent();

            body.put("eventType", "DEVICE_REGKEY_UPDATE");
            body.put("deviceRegKey", deviceRegistrationKey);

            postEvent(callback, body.toString());
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    @Override
    public void sendGeofenceEntry(Collection<Long> entries, ResultCallback<SyncResponse> callback) {
        try {
            JSONObject jsonObject = createBaseEvent();
            jsonObject.put("eventType", "GEOFENCE_ENTRY");
            jsonObject.put("entries", new JSONArray(entries));
            jsonObject.put("inside", new JSONArray(entries));

            postEvent(callback, jsonObject.toString());
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    @Override
    public void downloadGeofencesAt(boolean geofenceDelta, Location location, ResultCallback<SyncResponse> callback) {
        try {
            JSONObject body = buildEventJson(location);
            body.put("eventType", "DOWNLOAD_GEOFENCES");
            body.put("geoFenceDelta", geofenceDelta);

            postEvent(callback, body.toString());
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    @Override
    public void downloadGeofences(boolean geofenceDelta, ResultCallback<SyncResponse> callback) {
        try {
            JSONObject body = createBaseEvent();
            body.put("eventType", "DOWNLOAD_GEOFENCES");
            body.put("geoFenceDelta", geofenceDelta);

            postEvent(callback, body.toString());
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    @Override
    public void registerDevice(String deviceRegistrationKey, ResultCallback<SyncResponse> callback) {
        try {
            JSONObject body = createBaseEvent();

            body.put("eventType", "DEVICE_REGISTRATION");
            // TextUtils.isEmpty covers both null and "", so either one leaves deviceRegKey out of
            // the body.
            if (!TextUtils.isEmpty(deviceRegistrationKey)) {
                body.put("deviceRegKey", deviceRegistrationKey);
            }
            body.put("majorSdkVersion", "3");
            body.put("minorSdkVersion", "5");
            body.put("revisionSdkVersion", "4");

            postEvent(callback, body.toString());
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    @Override
    public void sendGeofenceExit(Collection<Long> exits, ResultCallback<SyncResponse> callback) {
        try {
            JSONObject body = createBaseEvent();
            body.put("eventType", "GEOFENCE_EXIT");
            body.put("exits", new JSONArray(exits));

            postEvent(callback, body.toString());
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }
}
