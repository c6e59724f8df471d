/*
 * Runs as a JobIntentService that takes one parcelled event per enqueued intent and writes it to
 * the shared event store. Once the cache is large enough, it asks the analytics module to flush.
 */
package com.dorvofen.core.analytics;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.dorvofen.core.PwLog;
import com.dorvofen.core.internal.Event;
import com.dorvofen.core.internal.EventStore;
import com.dorvofen.core.internal.ServiceLocator;

/**
 * Services incoming analytic events.
 */
public class AnalyticsCacheIntentService extends JobIntentService {
    private static final String TAG = AnalyticsCacheIntentService.class.getSimpleName();

    public static void enqueueWork(Context context, Intent intent) {
        // The fixed job id 1001 makes every call feed the same unit of work for this service.
        enqueueWork(context, AnalyticsCacheIntentService.class, 1001, intent);
    }

    // Stores the queued event and flushes the cache once it holds 25 events.
    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }

        // Intents without an event extra, a null parcel or a missing event store are ignored
        // without error.
        if (intent.hasExtra("event")) {
            Event event = intent.getParcelableExtra("event");
            if (event != null) {
                EventStore eventStore = ServiceLocator.getEventStore();
                if (eventStore != null) {
                    eventStore.insertEvent(getApplicationContext(), event);

                    long eventCount = eventStore.countEvents(getApplicationContext());
                    PwLog.info(TAG, "Cache now contains " + eventCount + " events");

                    // The count is taken after the insert, so the 25th stored event triggers the
                    // flush.
                    if (eventCount >= 25L) {
                        PwLog.info(TAG, "Cache limit of 25 reached. Flushing cache now");
                        PwAnalyticsModule.getInstance();
                        AnalyticsModule.flushIfDue(getApplicationContext());
                    }
                }
            }
        }
    }
}
