/*
 * Processes geofence transitions delivered by Google Play services on a JobIntentService worker.
 * Entry and dwell events go to handleGeofenceEntry and exit events go to handleGeofenceExit. Each
 * handler converts the triggering geofences' request IDs to numeric zone IDs and fetches the
 * matching Geozone records from the registry. It flips a zone's isInside flag only when the
 * transition changes it, broadcasts the change and reports the changed zones to the network
 * manager. After the server replies, the API manager gets the sent zone IDs and the server's
 * inside IDs, and entries also report rewarded visits and per-zone responses.
 */
package com.dorvofen.engagement.internal.services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.campaign.Engagement;
import app.campaign.ResultCallback;
import app.campaign.geofence.EngagementBroadcaster;
import app.campaign.geofence.RewardedVisitHelper;
import app.engagement.network.response.SyncResponse;
import app.geofence.location.DefaultGeofenceManager;
import app.logging.AppLog;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorvofen.engagement.entities.Geozone;
import com.dorvofen.engagement.entities.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A job intent service that will handle a geofence transition
 * event broadcasted from Google Play Services
 */
public class GeofenceTransitionsJobIntentService extends JobIntentService {

    private static final String TAG = "GeofenceTransitionsJobIntentService";

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueGeofenceTransition(Context context, Intent intent) {
        // JobIntentService requires every enqueueWork call for one service class to use the same
        // job ID, so this value must stay fixed.
        enqueueWork(context, GeofenceTransitionsJobIntentService.class, 600, intent);
    }

    /**
     * Returns null for a null or empty list, otherwise a possibly empty list of positive numeric
     * request IDs. The search request ID, matched case-insensitively, triggers a geofence download
     * instead of adding an ID, and IDs that fail to parse or are zero or negative are skipped; for
     * example ["12", "abc", "-3"] yields [12].
     */
    List<Long> getRequestIds(List<Geofence> triggeringGeofences) {
        if (triggeringGeofences == null || triggeringGeofences.size() == 0) {
            return null;
        }
        List<Long> ids = new ArrayList<Long>();
        for (Geofence geofence : triggeringGeofences) {
            if (geofence != null && geofence.getRequestId() != null) {
                String requestId = geofence.getRequestId();
                if (requestId.equalsIgnoreCase("LM_GEOFENCE_SEARCH_REQUEST_ID")) {
                    Engagement.getNetworkManager().downloadGeofences(false, null);
                } else {
                    try {
                        long id = Long.parseLong(requestId);
                        if (id > 0) {
                            ids.add(id);
                        }
                    } catch (Exception e) {
                        AppLog.error(TAG, "Failed to convert geofence request ID for " + requestId, e);
                    }
                }
            }
        }
        return ids;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Error events are only logged, and no zone state changes.
        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
            AppLog.error(TAG, "Handle geofence transition with error code: " + errorCode, null);
        } else {
            AppLog.info(TAG, "Geofence transition event : " + geofencingEvent.getTriggeringGeofences(), null);
            // Get the transition type.
            int transition = geofencingEvent.getGeofenceTransition();
            switch (transition) {
                case (Geofence.GEOFENCE_TRANSITION_ENTER): {
                    AppLog.verbose(TAG, "Geofence Entry was triggered at: " + geofencingEvent.getTriggeringLocation(), null);
                    handleGeofenceEntry(geofencingEvent.getTriggeringGeofences());
                    break;
                }
                // Dwell goes through the entry path, so a zone already marked inside from its
                // entry event is not reported again.
                case (Geofence.GEOFENCE_TRANSITION_DWELL): {
                    AppLog.verbose(TAG, "Geofence Dwell was triggered at: " + geofencingEvent.getTriggeringLocation(), null);
                    handleGeofenceEntry(geofencingEvent.getTriggeringGeofences());
                    break;
                }
                case (Geofence.GEOFENCE_TRANSITION_EXIT): {
                    AppLog.verbose(TAG, "Geofence Exit was triggered at: " + geofencingEvent.getTriggeringLocation(), null);
                    handleGeofenceExit(geofencingEvent.getTriggeringGeofences());
                    break;
                }
                // Any other transition code is logged and ignored.
                default: {
                    AppLog.verbose(TAG, "Ignore the geofence transition event: " + transition, null);
                    return;
                }
            }
        }
    }

    /**
     * Runs asynchronously through the fetchGeozones and sendGeofenceEntry callbacks; the registry
     * is updated before the server is contacted, and a failed send only logs without restoring the
     * zone's previous state.
     */
    void handleGeofenceEntry(List<Geofence> triggeringGeofences) {
        final List<Long> ids = getRequestIds(triggeringGeofences);
        if (ids == null || ids.size() == 0) {
            AppLog.warn(TAG, "Geozone entry event triggered but no valid requestID for " + triggeringGeofences, null);
            return;
        }

        Engagement.getRegistry().fetchGeozones(ids, new ResultCallback<List<Geozone>>() {
            @Override
            public void onSuccess(List<Geozone> result) {
                final Collection<Long> zoneIds = new ArrayList<Long>();
                for (Geozone zone : result) {
                    // Only zones currently marked outside count as entered; each is stored back
                    // with isInside true and announced with an empty listener list. For example,
                    // fetched zones {5 outside, 7 inside} give zoneIds [5].
                    if (zone != null && !zone.isInside) {
                        zoneIds.add(zone.id);
                        Geozone.Builder builder = zone.toBuilder();
                        builder.setInside(!zone.isInside);
                        Geozone updatedZone = builder.build();
                        Engagement.getRegistry().addGeozone(updatedZone);
                        EngagementBroadcaster.notifyZoneEntered(getApplicationContext(), Collections.emptyList(), zone.id);
                    }
                }

                if (zoneIds.size() == 0) {
                    AppLog.debug(TAG, "Entry event triggered by Android, but SDK doesn't send, since user is already inside the geofence.", null);
                    return;
                }

                ResultCallback<SyncResponse> callback = new ResultCallback<SyncResponse>() {
                    @Override
                    public void onSuccess(SyncResponse result) {
                        AppLog.info(TAG, "Entry event sent: " + zoneIds, null);
                        Engagement.getApiManager().sendGeofenceEntry(getApplicationContext(), new ArrayList<Long>(zoneIds), result.getInIds());

                        // Each returned message with a non-empty rewarded visit ID is reported
                        // through RewardedVisitHelper, and messages without one are only logged.
                        if (result.getMessages() != null && !result.getMessages().isEmpty()) {
                            RewardedVisitHelper helper = new RewardedVisitHelper(GeofenceTransitionsJobIntentService.this);
                            for (Message m : result.getMessages()) {
                                String rewardedVisitId = helper.getRewardedVisitId(m);
                                if (rewardedVisitId != null && !rewardedVisitId.isEmpty()) {
                                    // report the rewarded visit
                                    helper.reportRewardedVisit(rewardedVisitId);
                                } else {

                                    AppLog.verbose(TAG, "Rewarded visit id is null or empty for" +
                                            "the current message", null);
                                }
                            }
                        }

                        // The same SyncResponse is passed once for each entered zone.
                        for (Long id : zoneIds) {
                            Engagement.getApiManager().sendGeofenceEntryResponse(getApplicationContext(), id, result);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLog.error(TAG, "Failed to send entry event for: " + zoneIds, throwable);
                    }
                };

                // The network send receives the zoneIds collection itself, which nothing modifies
                // after the loop above.
                Engagement.getNetworkManager().sendGeofenceEntry(zoneIds, callback);
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppLog.error(TAG, "Failed to fetch geo zones", throwable);
            }
        });
    }

    /**
     * Mirrors handleGeofenceEntry for exits, but without rewarded visits or per-zone responses.
     */
    void handleGeofenceExit(List<Geofence> triggeringGeofences) {
        final List<Long> ids = getRequestIds(triggeringGeofences);
        if (ids == null || ids.size() == 0) {
            AppLog.info(TAG, "Geozone exit event triggered but no valid requestID for " + triggeringGeofences, null);
            return;
        }

        Engagement.getRegistry().fetchGeozones(ids, new ResultCallback<List<Geozone>>() {
            @Override
            public void onSuccess(List<Geozone> result) {
                final Collection<Long> zoneIds = new ArrayList<Long>();
                for (Geozone zone : result) {
                    // Only zones currently marked inside count as exited; each is stored with
                    // isInside false. Listeners are obtained by casting the registry to
                    // DefaultGeofenceManager, so any other registry type throws ClassCastException
                    // here.
                    if (zone != null && zone.isInside) {
                        zoneIds.add(zone.id);
                        Geozone.Builder builder = zone.toBuilder();
                        builder.setInside(!zone.isInside);
                        Geozone updatedZone = builder.build();
                        Engagement.getRegistry().addGeozone(updatedZone);
                        EngagementBroadcaster.notifyZoneExited(getApplicationContext(), ((DefaultGeofenceManager) Engagement.getRegistry()).getListeners(), zone.id);
                    }
                }

                // When no fetched zone was marked inside, no exit is sent to the server.
                if (zoneIds.size() == 0) {
                    AppLog.verbose(TAG, "Exit event triggered by Android, but SDK doesn't send, since user is already inside the geofence.", null);
                    return;
                }

                ResultCallback<SyncResponse> callback = new ResultCallback<SyncResponse>() {
                    @Override
                    public void onSuccess(SyncResponse result) {
                        AppLog.debug(TAG, "Exit event sent: " + zoneIds, null);
                        // Exit reporting passes the server's inside IDs alongside the exited
                        // zones.
                        Engagement.getApiManager().sendGeofenceExit(getApplicationContext(), new ArrayList<Long>(zoneIds), result.getInIds());
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLog.error(TAG, "Failed to send exit event for: " + zoneIds, throwable);
                    }
                };

                Engagement.getNetworkManager().sendGeofenceExit(zoneIds, callback);
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppLog.error(TAG, "Failed to fetch geo zones", throwable);
            }
        });
    }
}
