/*
 * Sends this device's position to a device-locations HTTP endpoint and polls the same endpoint for
 * other shared positions, using OkHttp with asynchronous callbacks. Both package-visible entry
 * points build their URL from getBaseUrl, which picks an environment suffix. They send through one
 * lazily built client that runs the caller's interceptor and then a timing logger. shareLocation
 * serializes a SharedLocation to JSON and POSTs it, only logging the outcome. getSharedLocations
 * issues a GET filtered by building and floor and hands parsed results, or a cleared signal, to a
 * SharedLocationCallback on OkHttp's callback thread rather than the calling thread.
 */
package com.dorvofen.mapping.bluedot;

import android.net.Uri;

import com.squareup.moshi.Moshi;

import com.dorvofen.core.PwLog;
import com.dorvofen.core.SharedModule;
import com.dorvofen.mapping.model.InternalSharedLocation;
import com.dorvofen.mapping.model.InternalSharedLocationArray;
import com.dorvofen.mapping.model.SharedLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Manages interaction with the device-location endpoint
 */
class DeviceLocationClient {
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private static final String logTag = DeviceLocationClient.class.getSimpleName();

    /**
     * Caller-supplied interceptor, added first to the client so it sees each request before the
     * timing logger does.
     */
    private final Interceptor interceptor;
    /**
     * Built on first use by getClient; volatile so that a thread skipping the lock sees a fully
     * built client published by another thread.
     */
    private volatile OkHttpClient client;

    public DeviceLocationClient(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Retrieves shared locations
     */
    private void fetchLocations(long mallId, String floorName, Callback httpCallback) {
        OkHttpClient client = getClient();
        // The floor name goes out as the floorId query parameter and mallId as buildingId,
        // appended to the environment's base URL.
        String url = Uri.parse(getBaseUrl()).buildUpon()
                .appendQueryParameter("floorId", floorName)
                .appendQueryParameter("buildingId", Long.toString(mallId))
                .build()
                .toString();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.get();
        // enqueue returns at once; httpCallback runs later on an OkHttp worker thread.
        client.newCall(requestBuilder.build()).enqueue(httpCallback);
    }

    /**
     * POSTS the given JSON string to the given url
     *
     * @param url          Url to post
     * @param json         String to post
     * @param httpCallback Callback for server response
     */
    private void postJson(String url, String json, Callback httpCallback) {
        OkHttpClient client = getClient();

        // The body is sent with the application/json utf-8 media type declared above.
        RequestBody body = RequestBody.create(jsonMediaType, json);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(httpCallback);
    }

    private OkHttpClient getClient() {
        // Double-checked locking: the unlocked check skips synchronization once the client is
        // built, and the second check inside the lock stops two threads that both saw null from
        // each building a client. The lock is the class object, so all instances share it even
        // though each instance keeps its own client.
        if (client == null) {
            synchronized (DeviceLocationClient.class) {
                if (client != null) {
                    return client;
                }
                SharedModule sharedModule = SharedModule.getSharedInstance();
                // The app id is only logged here; this code does not attach it to requests.
                String appId = sharedModule.getAppId();

                PwLog.debug(logTag, "appId = " + appId);

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.addInterceptor(interceptor);
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        // The timing brackets chain.proceed, so it covers everything after this
                        // interceptor; dividing the nanosecond difference by 1e6 gives
                        // milliseconds, e.g. 2,500,000 ns logs as 2.5ms.
                        long t1 = System.nanoTime();
                        PwLog.debug(logTag, String.format("Sending request %s on %s%n%s",
                                request.url(), chain.connection(), request.headers()));

                        Response response = chain.proceed(request);

                        long t2 = System.nanoTime();
                        PwLog.debug(logTag, String.format(Locale.US, "Received response for %s in %.1fms%n%s",
                                response.request().url(), (t2 - t1) / 1e6d, response.headers()));

                        return response;
                    }
                });
                client = builder.build();
            }
        }
        return client;
    }

    private String getBaseUrl() {
        String subdomainAddition;
        // DEV yields "-dev", STAGE yields "-stage", and every other environment yields an empty
        // suffix.
        switch (SharedModule.getSharedInstance().getEnvironment()) {
            case DEV:
                subdomainAddition = "-dev";
                break;
            case STAGE:
                subdomainAddition = "-stage";
                break;
            default:
                subdomainAddition = "";
                break;
        }
        String baseUrl = com.dravovo.americafirst.BuildConfig.DEVICE_LOCATIONS_URL_FORMAT;
        // The suffix is substituted into the build-time URL format, with Locale.US so the result
        // does not vary with the device locale.
        return String.format(Locale.US, baseUrl, subdomainAddition);
    }

    /**
     * Share user location
     *
     * @param buildingId building identifier
     * @param floorId    floor identifier
     * @param userId     user identifier
     * @param userName   user name
     * @param latitude   current lat position
     * @param longitude  current long position
     */
    void shareLocation(long buildingId, long floorId, String userId, String userName, double latitude, double longitude) {
        // The access key from the shared credentials travels inside the JSON payload rather than
        // as a header.
        String accessKey = SharedModule.getSharedInstance().getCredentials().getAccessKey();

        SharedLocation sharedLocation = new SharedLocation(userId, userName, accessKey, latitude, longitude, buildingId, floorId);

        JSONObject markerPayload = sharedLocation.toJsonObject();

        postJson(getBaseUrl(), markerPayload.toString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PwLog.warn(logTag, "device-locations error!", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing first releases the connection, since the body is never read;
                // isSuccessful still works afterwards because it only checks the status code.
                response.close();
                if (response.isSuccessful()) {
                    PwLog.info(logTag, "device-locations success!");
                } else {
                    PwLog.warnLog(logTag, "device-locations error! status " + response.code());
                }
            }
        });
    }

    /**
     * Retrieves shared locations
     */
    void getSharedLocations(long mallId, String floorName, final SharedLocationCallback callback) {
        fetchLocations(mallId, floorName, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // IO failures and non-2xx statuses both end in onSharedLocationsCleared, so
                // listeners drop stale locations the same way in either case.
                PwLog.warn(logTag, "device-locations error!", e);
                callback.onSharedLocationsCleared();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    PwLog.info(logTag, "Successfully retrieved locations");

                    // string() reads the whole body and closes it, so this branch needs no
                    // explicit close.
                    String sBody = response.body().string();
                    Moshi.Builder parserBuilder = new Moshi.Builder();
                    InternalSharedLocationArray sharedLocationsArray = parserBuilder.build()
                            .adapter(InternalSharedLocationArray.class)
                            .fromJson(sBody);

                    // convert from InternalSharedLocations to SharedLocations
                    List<SharedLocation> sharedLocations = new ArrayList<>();
                    // Each parsed entry is copied into a SharedLocation in server order; an empty
                    // data array yields an empty list passed to onSharedLocationsUpdated.
                    for (InternalSharedLocation sharedLocation : sharedLocationsArray.data) {
                        sharedLocations.add(new SharedLocation(sharedLocation));
                    }

                    callback.onSharedLocationsUpdated(sharedLocations);
                } else {
                    PwLog.warnLog(logTag, "Location retrieval response not successful");
                    response.close();
                    callback.onSharedLocationsCleared();
                }
            }
        });
    }
}
