package app.campaign.geofence;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import geofence.GeozoneListener;
import app.logging.AppLog;
import app.messages.MessageActions;

import java.util.List;

/**
 * Utility for notifying listeners of various events and dispatching the events to the
 * services that handle them.
 */
@SuppressWarnings("unused")
public final class EngagementBroadcaster {
    /**
     * Every log line from this class is written under this tag.
     */
    public static final String TAG = "b";

    /**
     * Schedule a job for the given service intent.
     *
     * @param context Context used to get the JobScheduler.
     * @param intent  Intent containing scheduling data required.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void scheduleJob(Context context, Intent intent) {
        // Precondition: the intent must carry an explicit component, as set by
        // ServiceIntentResolver, because the job is bound to that service.
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        final Bundle params = new Bundle();
        params.putParcelable("intent", intent);
        final JobWorkItem work = new JobWorkItem(intent);
        // Each service has its own job id, as a job enqueued under another service's id would
        // replace that job and its pending work. The 3000 ms override deadline makes the job run
        // within three seconds even if it would otherwise wait.
        final JobInfo.Builder builder = new JobInfo.Builder(intent.getComponent().hashCode(), intent.getComponent()).setOverrideDeadline(3000);
        jobScheduler.enqueue(builder.build(), work);
    }

    /**
     * Event handler when a Geozone is added.
     *
     * @param context   Context used to dispatch service intents.
     * @param listeners List of Geozone listeners listening for the event.
     * @param id        ID of the Geozone.
     */
    public static void notifyZoneAdded(Context context,
                                       List<GeozoneListener> listeners,
                                       Long id) {
        // A null argument throws IllegalArgumentException before any listener or service is
        // reached.
        Checks.checkNotNull(context, "context == null");
        Checks.checkNotNull(listeners, "listeners == null");
        Checks.checkNotNull(id, "id == null");

        // A negative id is logged and dropped, so no listener or service hears of it. Zero still
        // passes.
        if (id < 0) {
            AppLog.warn(TAG, "id < 0", null);
            return;
        }

        // Listeners run on the caller's thread before any service intent goes out. If a listener
        // throws, the loop stops and no intent is sent.
        for (final GeozoneListener listener : listeners) {
            listener.onGeozoneAdded(id);
        }

        final Intent intent = new Intent("com.dorvofen.engagement.ZONE_ADDED");
        // Restricting the package keeps resolution to this app's own services.
        intent.setPackage(context.getPackageName());
        // Zone events carry the id under "zoneId" and message events under "campaignId". Receiving
        // services must read the matching key.
        intent.putExtra("zoneId", id);
        sendToServices(context, intent);
    }

    /**
     * Event handler when a Geozone is deleted.
     *
     * @param context   Context used to dispatch service intents.
     * @param listeners List of Geozone listeners listening for the event.
     * @param id        ID of the Geozone.
     */
    public static void notifyZoneDeleted(Context context,
                                         List<GeozoneListener> listeners,
                                         Long id) {
        Checks.checkNotNull(context, "context == null");
        Checks.checkNotNull(listeners, "listeners == null");
        Checks.checkNotNull(id, "id == null");

        if (id < 0) {
            AppLog.warn(TAG, "id < 0", null);
            return;
        }

        // Same order as the other notify methods: validate, then listeners, then services.
        for (final GeozoneListener listener : listeners) {
            listener.onGeozoneRemoved(id);
        }

        final Intent intent = new Intent("com.dorvofen.engagement.ZONE_DELETED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("zoneId", id);
        sendToServices(context, intent);
    }

    /**
     * Event handler when a Geozone is entered.
     *
     * @param context   Context used to dispatch service intents.
     * @param listeners List of Geozone listeners listening for the event.
     * @param id        ID of the Geozone.
     */
    public static void notifyZoneEntered(Context context,
                                         List<GeozoneListener> listeners,
                                         Long id) {
        Checks.checkNotNull(context, "context == null");
        Checks.checkNotNull(listeners, "listeners == null");
        Checks.checkNotNull(id, "id == null");

        if (id < 0) {
            AppLog.warn(TAG, "id < 0", null);
            return;
        }

        for (final GeozoneListener listener : listeners) {
            listener.onGeozoneEntered(id);
        }

        final Intent intent = new Intent("com.dorvofen.engagement.ZONE_ENTERED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("zoneId", id);
        sendToServices(context, intent);
    }

    /**
     * Event handler when a Geozone is exited.
     *
     * @param context   Context used to dispatch service intents.
     * @param listeners List of Geozone listeners listening for the event.
     * @param id        ID of the Geozone.
     */
    public static void notifyZoneExited(Context context,
                                        List<GeozoneListener> listeners,
                                        Long id) {
        Checks.checkNotNull(context, "context == null");
        Checks.checkNotNull(listeners, "listeners == null");
        Checks.checkNotNull(id, "id == null");

        if (id < 0) {
            AppLog.warn(TAG, "id < 0", null);
            return;
        }

        for (final GeozoneListener listener : listeners) {
            listener.onGeozoneExited(id);
        }

        final Intent intent = new Intent("com.dorvofen.engagement.ZONE_EXITED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("zoneId", id);
        sendToServices(context, intent);
    }

    /**
     * Event handler when a Geozone is updated.
     *
     * @param context   Context used to dispatch service intents.
     * @param listeners List of Geozone listeners listening for the event.
     * @param id        ID of the Geozone.
     */
    public static void notifyZoneUpdated(Context context,
                                         List<GeozoneListener> listeners,
                                         Long id) {
        Checks.checkNotNull(context, "context == null");
        Checks.checkNotNull(listeners, "listeners == null");
        Checks.checkNotNull(id, "id == null");

        if (id < 0) {
            AppLog.warn(TAG, "id < 0", null);
            return;
        }

        for (final GeozoneListener listener : listeners) {
            listener.onGeozoneUpdated(id);
        }

        final Intent intent = new Intent("com.dorvofen.engagement.ZONE_UPDATED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("zoneId", id);
        sendToServices(context, intent);
    }

    /**
     * Event handler for when a Message is added.
     *
     * @param context   Context used to dispatch service intents.
     * @param listeners List of Message listeners listening for the event.
     * @param id        ID of the Message.
     */
    public static void notifyMessageAdded(Context context,
                                          List<MessageActions> listeners,
                                          Long id) {
        Checks.checkNotNull(context, "context == null");
        Checks.checkNotNull(listeners, "listeners == null");
        Checks.checkNotNull(id, "id == null");

        if (id < 0) {
            AppLog.warn(TAG, "id < 0", null);
            return;
        }

        for (final MessageActions listener : listeners) {
            listener.notifyRemoved(id);
        }

        final Intent intent = new Intent("com.dorvofen.engagement.MESSAGE_ADDED");
        intent.setPackage(context.getPackageName());
        // This key differs from the zone events' "zoneId".
        intent.putExtra("campaignId", id);
        sendToServices(context, intent);
    }

    /**
     * Event handler for when a Message is updated.
     *
     * @param context   Context used to dispatch service intents.
     * @param listeners List of Message listeners listening for the event.
     * @param id        ID of the Message.
     */
    public static void notifyMessageUpdated(Context context,
                                            List<MessageActions> listeners,
                                            Long id) {
        Checks.checkNotNull(context, "context == null");
        Checks.checkNotNull(listeners, "listeners == null");
        Checks.checkNotNull(id, "id == null");

        if (id < 0) {
            AppLog.warn(TAG, "id < 0", null);
            return;
        }

        for (final MessageActions listener : listeners) {
            listener.notifyAdded(id);
        }

        final Intent intent = new Intent("com.dorvofen.engagement.MESSAGE_UPDATED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("campaignId", id);
        sendToServices(context, intent);
    }

    /**
     * Dispatch the given Intent to services that can handle it.
     *
     * @param context Context used to dispatch service intents.
     * @param intent  Intent to be dispatched to services.
     */
    private static void sendToServices(Context context, Intent intent) {
        // Each matching service gets its own copy of the intent. When none match, nothing is sent
        // and nothing is logged.
        final List<Intent> services = ServiceIntentResolver.resolveServiceIntents(context, intent);

        for (final Intent serviceIntent : services) {
            // A failure for one service is logged and skipped, so the remaining services still
            // receive the event. The exception itself is not passed to the log.
            try {
                dispatchIntent(context, serviceIntent);
            } catch (final Exception e) {
                AppLog.warn(TAG, "Event Error", null);
            }
        }
    }

    /**
     * Dispatch the given intent depending on the OS version.
     *
     * @param context Context to be used.
     * @param service Intent to be dispatched.
     */
    private static void dispatchIntent(Context context, Intent service) {
        // From API 26, starting a service from the background can be refused, so the work goes
        // through JobScheduler instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scheduleJob(context, service);
        } else {
            context.startService(service);
        }
    }
}
