/*
 * Reconciles operating-system geofence transitions with the stored inside/outside state of each
 * zone and reports the transitions that change that state. handleEntry and handleExit fetch the
 * zones asynchronously from the registry and keep only those whose isInside flag actually changes.
 * For each of those they write the flipped zone back and broadcast to the registry's listeners,
 * then send all collected ids through the network manager. EntryEventCallback and
 * ExitEventCallback receive the network result and pass the ids, with the response's inIds, to the
 * API manager.
 */
package app.campaign.geofence

import android.content.Context
import android.location.Location
import app.campaign.Engagement
import app.campaign.ResultCallback
import app.engagement.network.response.SyncResponse
import app.geofence.location.DefaultGeofenceManager
import app.logging.AppLog
import com.dorvofen.engagement.entities.Geozone
import java.util.ArrayList

class GeozoneEventHandler {
    companion object {
        val TAG = GeozoneEventHandler::class.java.simpleName;
    }

    private fun sendEntryEvents(context: Context, zoneIds: Collection<Long>) {
        Engagement.getNetworkManager().sendGeofenceEntry(zoneIds, EntryEventCallback(zoneIds, context));
    }

    private fun sendExitEvents(context: Context, zoneIds: Collection<Long>) {
        Engagement.getNetworkManager().sendGeofenceExit(zoneIds, ExitEventCallback(zoneIds, context));
    }

    fun handleEntry(context: Context, zoneIds: List<Long>) {
        val registry = Engagement.getRegistry();

        registry.fetchGeozones(zoneIds, object : ResultCallback<List<Geozone>> {
            override fun onFailure(e: Throwable) {
                AppLog.error(TAG, "Failed to fetch geo zones", e);
            }

            // Repeated entry signals for a zone already marked inside are filtered here. For ids
            // [1, 2] where only 2 is inside, only 1 is stored as inside, broadcast and sent.
            override fun onSuccess(zones: List<Geozone>) {
                val eventsToSend = ArrayList<Long>();
                for (gz in zones) {
                    if (gz != null && !gz.isInside) {
                        val tmp = gz.toBuilder()
                        eventsToSend.add(gz.id)
                        tmp.setInside(true)
                        registry.addGeozone(tmp.build());


                        // The cast requires the registry to be a DefaultGeofenceManager, and
                        // listeners are notified per zone, before the network call is made.
                        EngagementBroadcaster.notifyZoneEntered(context, (registry as DefaultGeofenceManager).getListeners(), gz.id);
                    }
                }

                if (eventsToSend.size == 0) {
                    AppLog.debug(TAG, "Entry event from OS, but not sending it, since we're already inside");
                }

                // Runs even when eventsToSend is empty, so in that case the network manager is
                // called with an empty collection.
                sendEntryEvents(context, eventsToSend);
            }
        });
    }

    /**
     * Builds a Location at the zone centre and compares its distance in metres to the radius,
     * strictly. With radius 200, a point 150 m away is inside and one exactly 200 m away is not.
     */
    fun isInsideZone(currentLocation: Location, geozone: Geozone): Boolean {
        val location = Location("fused")

        location.latitude = geozone.latitude
        location.longitude = geozone.longitude

        return (location.distanceTo(currentLocation) < geozone.radius)
    }

    fun handleExit(context: Context, zoneIds: List<Long>) {
        val registry = Engagement.getRegistry();
        registry.fetchGeozones(zoneIds, object : ResultCallback<List<Geozone>> {
            override fun onSuccess(zones: List<Geozone>) {
                val eventsToSend = ArrayList<Long>();
                for (gz in zones) {
                    if (gz != null && gz.isInside) {
                        eventsToSend.add(gz.id)
                        val tmp = gz.toBuilder()
                        // Only zones with isInside true reach this line, so it always stores
                        // false.
                        tmp.setInside(gz.isInside.not())

                        registry.addGeozone(tmp.build());
                        // Exit, like entry, passes the registry's listeners.
                        EngagementBroadcaster.notifyZoneExited(context, (registry as DefaultGeofenceManager).getListeners(), gz.id)
                    }
                }

                if (eventsToSend.size == 0) {
                    AppLog.verbose(TAG, "Exit event triggered by Android, but SDK doesn't send, since user is already outside the geofence.");
                }

                sendExitEvents(context, eventsToSend);
            }

            override fun onFailure(e: Throwable) {
                AppLog.error(TAG, "Failed to fetch geo zones", e);
            }

        });
    }

    /**
     * Holds the ids that were sent, so the success path can report them with the server's inIds
     * and issue one sendGeofenceEntryResponse per id.
     */
    class EntryEventCallback(private val collection: Collection<Long>,
                             private val context: Context) : ResultCallback<SyncResponse> {
        override fun onSuccess(data: SyncResponse) {
            AppLog.info(TAG, "Entry event sent: " + collection);

            Engagement.getApiManager().sendGeofenceEntry(context, ArrayList(collection), data.inIds);

            if (data.messages.isNotEmpty()) {
                val messageHelper = RewardedVisitHelper(context)
                data.messages?.forEach { message ->
                    val rewardedVisitId = messageHelper.getRewardedVisitId(message)
                    // Messages whose rewarded visit id is null or empty are only logged; each
                    // other message is reported once.
                    if (rewardedVisitId == null || rewardedVisitId.isEmpty()) {
                        AppLog.verbose(TAG, "Rewarded visit id is null or empty for" +
                                "the current message")
                    } else {
                        messageHelper.reportRewardedVisit(rewardedVisitId)
                    }
                }

            }

            collection.forEach {
                Engagement.getApiManager().sendGeofenceEntryResponse(context, it, data);
            }


        }

        override fun onFailure(e: Throwable?) {
            AppLog.error(TAG, "Failed to send entry event for: " + collection, e);
        }
    }

    class ExitEventCallback(private val collection: Collection<Long>,
                            private val context: Context) : ResultCallback<SyncResponse> {

        /**
         * Exit has no message or rewarded-visit handling; only the ids and the response's inIds
         * are forwarded.
         */
        override fun onSuccess(data: SyncResponse) {
            AppLog.debug(TAG, "Exit event sent: " + collection);
            Engagement.getApiManager().sendGeofenceExit(context, ArrayList(collection), data.inIds);
        }

        override fun onFailure(e: Throwable) {
            AppLog.error(TAG, "Failed to send exit event for: " + collection, e);
        }

    }
}
