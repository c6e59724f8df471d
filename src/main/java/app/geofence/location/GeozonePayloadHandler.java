package app.geofence.location;

import app.geofence.store.GeofenceStore;
import app.engagement.network.ResponseListener;
import app.engagement.network.response.SyncResponse;
import app.logging.AppLog;

import com.dorvofen.engagement.entities.Geozone;

import java.util.List;

/**
 * A class that when a payload has processed, it adds new geofences and/or remove expired geofences from the local database.
 */
public class GeozonePayloadHandler implements ResponseListener
{
    static final String LOG_TAG;
    private GeofenceStore geozoneDatabase;

    static
    {
        LOG_TAG = "d";
    }

    /**
     * Constructor.
     * @param geozoneDatabase The local db for adding/removing records.
     */
    public GeozonePayloadHandler(GeofenceStore geozoneDatabase)
    {
        this.geozoneDatabase = geozoneDatabase;
    }

    @Override
    public void onSyncResponse(SyncResponse payload)
    {
        // A payload with neither removed ids nor geozones is logged and skipped without touching
        // the database.
        boolean geozoneChanged = !payload.getMinusIds().isEmpty() || !payload.getGeozones().isEmpty();

        if (!geozoneChanged)
        {
            AppLog.info(LOG_TAG, "no geozone changes in payload", null);
            return;
        }

        // Deletions run before the insert, so an id present in both lists ends with the inserted
        // record.
        final List<Long> zonesToDelete = payload.getMinusIds();
        for (Long zoneId : zonesToDelete)
        {
            geozoneDatabase.deleteGeofence(zoneId);
        }

        List<Geozone> insertedZones = payload.getGeozones();
        geozoneDatabase.insertGeofences(insertedZones);
    }
}
