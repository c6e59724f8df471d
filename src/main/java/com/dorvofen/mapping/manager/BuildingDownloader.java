/*
 * Downloads a building's bundle zip over HTTP and, once it is saved, fetches the key needed to
 * decrypt it, reporting the result through DownloadCallback. downloadBuilding picks a call timeout
 * based on whether the SharedPreferenceCache holds an ETag for the building. It sends that ETag as
 * If-None-Match through ETagInterceptor, and on a 200 writes the body to disk before calling
 * getDecryptionKey. A 304, a network failure, or a zero fallback timeout for a cached building is
 * reported as alreadyDownloaded instead. The cache maps building ID strings to ETags and is
 * written only after both the bundle and its key arrive.
 */
package com.dorvofen.mapping.manager;

import android.os.Looper;

import com.dorvofen.core.PwLog;
import com.dorvofen.core.SharedModule;
import com.dorvofen.core.internal.JWTAuthInterceptor;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class BuildingDownloader {

    private static final String TAG = BuildingDownloader.class.getSimpleName();
    /**
     * JSON field of the key response that holds the bundle key; the response is accepted only when
     * this field is present and non-empty.
     */
    public static final String BUNDLE_SECRET_KEY = "bundleSecretKey";
    /**
     * Call timeout for buildings that already have a cached ETag, used until
     * setCacheFallbackTimeout changes it.
     */
    private static final int DEFAULT_FALLBACK_TIMEOUT = 10; /* seconds */
    /**
     * Call timeout in seconds for a building with no cached ETag, which has no earlier download to
     * fall back on.
     */
    private static final int INITIAL_LOAD_BUILDING_TIMEOUT = 60;
    /**
     * Base directory; bundles are saved under its bundles/downloads folder.
     */
    private final String rootDir;
    private final JWTAuthInterceptor jwtAuthInterceptor;
    private int cacheFallbackTimeout = DEFAULT_FALLBACK_TIMEOUT;
    /**
     * Maps building ID strings to the ETag of the last bundle whose key was retrieved; an empty
     * read means no cached copy.
     */
    private final SharedPreferenceCache cache;


    /**
     * Receives the outcome of downloadBuilding. Calls made from OkHttp's enqueue callbacks arrive
     * on its background threads, while the zero-timeout shortcut calls alreadyDownloaded on the
     * caller's thread.
     */
    interface DownloadCallback {
        void onSuccess(String edgePath, String decryptionKey);

        void alreadyDownloaded(long buildingId);

        void onFailure(Throwable throwable);
    }

    BuildingDownloader(String rootDir,
                       JWTAuthInterceptor jwtAuthInterceptor,
                       SharedPreferenceCache cache) {

        this.rootDir = rootDir;
        this.cache = cache;
        this.jwtAuthInterceptor = jwtAuthInterceptor;
    }

    /**
     * Adds If-None-Match with the cached ETag so the server can answer 304 when the bundle is
     * unchanged; an empty ETag sends a plain request without the conditional header.
     */
    private static final class ETagInterceptor implements Interceptor {
        private final String etag;

        public ETagInterceptor(String etag) {
            this.etag = etag;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            if (!etag.isEmpty()) {
                builder.header("If-None-Match", etag);
            }
            return chain.proceed(builder.build());
        }
    }

    /**
     * Picks the environment suffix and fills it into the build's URL format using Locale.US; DEV
     * gives -dev, STAGE gives -stage, and any other environment gives no suffix.
     */
    private String constructDecryptionKeyUrl() {

        String envSuffix;
        switch (SharedModule.getSharedInstance().getEnvironment()) {
            case DEV:
                envSuffix = "-dev";
                break;
            case STAGE:
                envSuffix = "-stage";
                break;
            default:
                envSuffix = "";
        }

        return String.format(Locale.US, com.dravovo.americafirst.BuildConfig.BUNDLE_KEYS_URL_FORMAT, envSuffix);
    }

    /**
     * The key is requested through a client built around jwtAuthInterceptor. Any answer other than
     * 200 is reported as a failure.
     */
    private void getDecryptionKey(final Callback<String> callback) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder
                .addInterceptor(jwtAuthInterceptor)
                .build();
        HttpUrl httpUrl = HttpUrl.parse(constructDecryptionKeyUrl());

        Request.Builder requestBuilder = new Request.Builder()
                .get()
                .url(httpUrl);

        client.newCall(requestBuilder.build())
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        PwLog.info(TAG, "Decryption key request failed");
                        callback.onFailure(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // A 200 still counts as a failure unless the JSON body holds a non-empty
                        // bundleSecretKey, so a missing field or an empty string falls through to
                        // the missing-key error.
                        if (response.code() == 200) {

                            PwLog.info(TAG, "Decryption key request successful");
                            String responseString = null;
                            try {
                                responseString = response.body().string();
                                JSONObject jsonObject = new JSONObject(responseString);
                                if (jsonObject.has(BUNDLE_SECRET_KEY)) {
                                    String bundleKey = jsonObject.getString(BUNDLE_SECRET_KEY);
                                    if (bundleKey != null && !bundleKey.isEmpty()) {
                                        callback.onSuccess(bundleKey);
                                        return;
                                    }
                                }
                                callback.onFailure(new Exception("Decryption key missing from response"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailure(e);
                            }
                        } else if (response.code() == 401) {
                            PwLog.info(TAG, "Unauthorized request to decryption key endpoint");
                            response.close();
                            callback.onFailure(new Exception("Unauthorized request to retrieve decryption key"));
                        } else {
                            PwLog.info(TAG, "failed to get decryption key, response code = " + response.code());
                            response.close();
                            callback.onFailure(new Exception("failed to get decryption key, response code = " + response.code()));
                        }
                    }
                });
    }

    /**
     * Treats a building as cached when the cache holds a non-empty ETag for its ID; with no cache,
     * every building counts as uncached.
     */
    private boolean isBuildingCached(long buildingId) {

        if (cache == null) {
            return false;
        }

        String buildingIdString = String.valueOf(buildingId);
        String etag = cache.read(buildingIdString);

        return !etag.isEmpty();
    }

    /**
     * Logs at verbose level whether the caller runs on the main looper, tracing which thread each
     * download step runs on.
     */
    private void logThread(String s) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            PwLog.verbose(TAG, s + " -- Running on Main Thread");
        } else {
            PwLog.verbose(TAG, s + " --  NOT Running on Main Thread; " +
                    "Thread name : " + Thread.currentThread().getName()
                    + " id : " + Thread.currentThread().getId());
        }
    }

    /**
     * Example: a cached building with the default fallback gets 10 seconds and an uncached one
     * always gets 60, while a fallback set to 0 makes downloadBuilding skip the network for cached
     * buildings.
     */
    int calculateBuildingDownloadTimeout(boolean buildingCached) {
        if (buildingCached) {
            return cacheFallbackTimeout;
        }

        return INITIAL_LOAD_BUILDING_TIMEOUT;

    }

    public void downloadBuilding(final long buildingId, HttpUrl url, final DownloadCallback callback) {

        logThread("downloadBuilding");

        PwLog.info(TAG, "/// --> Starting to download building bundle");
        final String buildingIdString = String.valueOf(buildingId);
        boolean buildingCached = isBuildingCached(buildingId);

        int timeoutSeconds = calculateBuildingDownloadTimeout(buildingCached);

        PwLog.verbose(TAG, "Downloading building from : " + url.toString());

        PwLog.info(TAG, "Building download timeout is set to " + timeoutSeconds + " seconds");
        PwLog.verbose(TAG, "buildingIdString = " + buildingIdString);

        // Only a cached building can reach a zero timeout, since the uncached value is fixed at
        // 60; that building is handed back as already downloaded without any request.
        if (buildingCached && timeoutSeconds == 0) {
            PwLog.info(TAG, "Timeout is 0 seconds -- loading cached building directly");
            callback.alreadyDownloaded(buildingId);
            return;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // callTimeout limits the whole call in seconds, and a call that runs out goes to the
        // onFailure path below.
        builder.callTimeout(timeoutSeconds, TimeUnit.SECONDS);
        // The ETag is read again here rather than reused from isBuildingCached; an empty one makes
        // the interceptor add no header.
        builder.addInterceptor(new ETagInterceptor(cache.read(buildingIdString)));

        OkHttpClient client = builder.build();

        Request.Builder requestBuilder = new Request.Builder()
                .get()
                .url(url);

        client
                .newCall(requestBuilder.build())
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Any transport failure, including a timeout, is reported as
                        // alreadyDownloaded rather than onFailure, for cached and uncached
                        // buildings alike.
                        callback.alreadyDownloaded(buildingId);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        logThread("downloadBuilding onResponse");

                        File downloadDir = new File(rootDir, "/bundles/downloads");

                        // mkdirs returns false when the folder already exists as well as when
                        // creation fails, so this only logs and the write below is still
                        // attempted.
                        if (!downloadDir.mkdirs()) {
                            PwLog.warnDebug(TAG, "Failed to mkdirs for download folder");
                        }

                        if (response.code() == 200) {

                            PwLog.info(TAG, "Building bundle successfully downloaded");
                            // The bundle is saved as the building ID plus .zip, replacing any
                            // earlier file for the same building.
                            File outputFile = new File(downloadDir, buildingIdString + ".zip");
                            PwLog.verbose(TAG, "file saved to : " + outputFile.getAbsolutePath());

                            BufferedSink sink = Okio.buffer(Okio.sink(outputFile));
                            try {
                                sink.writeAll(response.body().source());
                                sink.close();
                            } catch (IOException e) {
                                try {
                                    sink.close();
                                } catch (IOException ignored) {
                                }
                                response.close();
                                outputFile.delete();
                                PwLog.warnDebug(TAG, "Failed to save building bundle -- " + e.getLocalizedMessage());
                                callback.onFailure(e);
                                return;
                            }

                            // The ETag is stored only after the bundle is on disk and its key is
                            // retrieved, and the next request for this building sends it.
                            final String etag = response.header("ETag");

                            PwLog.info(TAG, "Retrieving decryption key to access the bundle");
                            // The key is fetched only after the zip is fully written; if the key
                            // request fails, the file stays on disk but the cached ETag is left
                            // unchanged.
                            getDecryptionKey(new Callback<String>() {
                                @Override
                                public void onFailure(Throwable throwable) {
                                    PwLog.warnDebug(TAG, "Error retrieving decryption key -- " + throwable.getLocalizedMessage());
                                    callback.onFailure(throwable);
                                }

                                @Override
                                public void onSuccess(String secretKey) {
                                    PwLog.info(TAG, "Decryption key retrieved successfully");
                                    cache.write(buildingIdString, etag);
                                    callback.onSuccess(outputFile.getAbsolutePath(), secretKey);
                                }
                            });


                        } else if (response.code() == 304) {

                            // A 304 means the ETag sent as If-None-Match still matches, so the
                            // bundle saved earlier is reused.
                            PwLog.info(TAG, "ETag is unchanged -- Building ID = "
                                    + buildingIdString + " already cached");
                            response.close();

                            callback.alreadyDownloaded(buildingId);
                        } else {
                            // Other status codes, such as 404 or 500, become onFailure with the
                            // building ID and the code in the message.
                            response.close();
                            callback.onFailure(new Exception(
                                    "Could not load Building id = " + buildingId +
                                            "; response code = " + response.code()
                            ));
                        }
                    }
                });
    }

    public int getCacheFallbackTimeout() {
        return cacheFallbackTimeout;
    }

    /**
     * Negative values reset to the 10-second default, so -5 becomes 10; zero is kept and makes
     * cached buildings load without a request.
     */
    public void setCacheFallbackTimeout(int delaySeconds) {
        if (delaySeconds < 0) {
            delaySeconds = DEFAULT_FALLBACK_TIMEOUT;
        }
        this.cacheFallbackTimeout = delaySeconds;
    }
}
