/*
 * Uploads cached analytics events as scheduled jobs. onStartJob checks that the shared module and
 * its service info exist, then sendPendingEvents reads the stored events and caps the batch at
 * 100. sendEventBatch wraps their JSON bodies in one aggregate document and posts it through a
 * lazily built, shared OkHttp client. Events are deleted from the store only after a successful
 * response, and the job result tells the scheduler whether to run again.
 */
package com.dorvofen.core.analytics;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.SharedModule;
import com.dorvofen.core.sdk.SdkCallback;
import com.dorvofen.core.internal.Event;
import com.dorvofen.core.internal.EventStore;
import com.dorvofen.core.internal.JWTAuthInterceptor;
import com.dorvofen.core.internal.ServiceLocator;

import java.io.IOException;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsNetworkService extends JobService {

	private static final String TAG = AnalyticsNetworkService.class.getSimpleName();

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

	private static final String SCHEMA_VERSION = "3.0";

	/**
	 * Shared by all service instances and built once by getHttpClient; it is volatile so the
	 * double-checked lock sees a fully built client.
	 */
	private static volatile OkHttpClient httpClient = null;

	private void sendPendingEvents(final SdkCallback<Boolean> callback) {
        final EventStore eventStore = ServiceLocator.getEventStore();

		List<Event> events = eventStore.getAllEvents(this);

		final boolean more;
        final int eventCount = events.size();

		// With 100 or more stored events, only the first 100 are sent, and more is set so the job
		// reports that another run is needed. For example, 130 events sends 100 now and leaves 30.
		if (eventCount >= 100) {
			more = true;
			events = events.subList(0, 100);
		} else {
			more = false;
		}

		try {
			sendEventBatch(events, new SdkCallback<Long[]>() {

				@Override
				public void onSuccess(Long[] result) {
                    PwLog.verbose(TAG, "Sent " + result.length + " analytic events!");

					// Only the ids from this batch are deleted, so events stored while the request
					// was in flight stay cached.
					eventStore.deleteEvents(getApplicationContext(), result);

					callback.onSuccess(more);
				}

				@Override
				public void onFailure(Throwable e) {

					Log.e(TAG, "onFailed", e);
					callback.onFailure(e);
				}
			});
		} catch (JSONException e) {
			// A stored body that is not valid JSON fails the whole batch before any request is
			// made, so nothing is deleted.
			callback.onFailure(e);
		}
	}

    private void postJson(String url, String json, final SdkCallback<Response> callback) {
        OkHttpClient client = getHttpClient();

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);
        Request request = builder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any HTTP response, including error codes, arrives here as success;
                // sendEventBatch decides the outcome by status.
                callback.onSuccess(response);
            }
        });
    }

    private void sendEventBatch(final List<Event> events, final SdkCallback<Long[]> callback) throws JSONException {

        // Ids are kept in the same order as the events, so the success callback can delete exactly
        // what was sent.
        final Long[] eventIds = new Long[events.size()];

        JSONObject body = new JSONObject();
        JSONArray aggregateEvents = new JSONArray();

        body.put("schemaVersion", SCHEMA_VERSION);

        for (int i = 0; i < events.size(); i++) {

            Event event = events.get(i);

            eventIds[i] = event.getEventId();

            String json = event.getBody();
            JSONObject obj = new JSONObject(json);
            aggregateEvents.put(obj);
        }

        PwLog.verbose(TAG, "Event count: " + events.size());

        body.put("aggregateEvents", aggregateEvents);

        PwLog.verbose(TAG, "sending events body: " + body.toString());

        String bodyString = body.toString();

        String url = SharedModule.getSharedInstance().getEventsUrl() + "/events";

        postJson(url, bodyString, new SdkCallback<Response>() {
            @Override
            public void onFailure(Throwable e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(Response response) {

                if (response == null) {
                    callback.onFailure(new Exception("Send events failed with null response"));
                } else if (response.isSuccessful()) {
                    callback.onSuccess(eventIds);
                } else {
                    callback.onFailure(new Exception(response.message() + " ; response code = " + response.code()));
                }

                if (response != null) {
                    if (response.body() != null) {
                        // The body is closed after the callback runs, in every outcome that has a
                        // response, to release the connection.
                        response.body().close();
                    }
                }
            }
        });
    }

    private OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (AnalyticsNetworkService.class) {
                if (httpClient == null) {
                    OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
                    // The JWT interceptor keeps the application context of the first service
                    // instance that calls this.
                    httpClientBuilder.addInterceptor(new JWTAuthInterceptor(getApplicationContext()));

                    httpClientBuilder.addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Request request = chain.request();

                            long t1 = System.nanoTime();
                            PwLog.verbose(TAG, String.format("Sending request %s on %s%n%s", request.url(), chain.connection(), request.headers()));

                            Response response = chain.proceed(request);

                            long t2 = System.nanoTime();
                            // The nanosecond difference divided by 1e6 gives milliseconds, so
                            // 12,500,000 ns logs as 12.5ms.
                            PwLog.verbose(TAG, String.format(Locale.US, "Received response for %s in %.1fms%n%s", response.request().url(), (t2 - t1) / 1e6d, response.headers()));

                            return response;                        }
                    });
                    httpClient = httpClientBuilder.build();
                }
            }
        }
        return httpClient;
    }

	@Override
	public boolean onStartJob(final JobParameters job) {

        SharedModule sharedModule = SharedModule.getSharedInstance();
        if (sharedModule == null || sharedModule.getServiceInfo() == null) {
            PwLog.info(TAG, "Session is not READY!!!");
            // Returning false tells the scheduler no work is pending, so nothing is sent on this
            // run.
            return false;
        }

		sendPendingEvents(new SdkCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {

				// Passing more as needsReschedule asks the dispatcher to run the job again when
				// events remain.
				jobFinished(job, result);
			}

			@Override
			public void onFailure(Throwable e) {

                PwLog.warnDebug(TAG, "Sending Analytic Events Failed: " + e.getMessage());
				// Failures always ask for a reschedule so the cached events are retried.
				jobFinished(job, true);
			}
		});

		// Returning true means work continues asynchronously, and jobFinished will be called from
		// the callbacks.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters job) {
		// Returning false asks the system not to retry a job that it stops.
		return false;
	}


}
