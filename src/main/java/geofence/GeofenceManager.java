package geofence;

import android.content.Context;
import android.location.Location;

import app.campaign.ResultCallback;
import app.engagement.network.response.SyncResponse;

import com.dorvofen.engagement.entities.Geozone;

import java.util.Collection;
import java.util.List;

/**
 * An interface for handling geofence tracking functionality.
 */
public interface GeofenceManager
{
    /**
     * Triggers handling for a possible location change.
     *
     * @param context The application context.
     * @param location The newly detected location.
     */
    void onLocationChanged(Context context, Location location);

    /**
     * Adds the given geofence to the set of tracked geofences.
     *
     * @param zone The geofence zone to track.
     */
    void addGeozone(Geozone zone);

    /**
     * Handles a new registration token together with its sync response.
     *
     * @param token The client registration token.
     * @param response The registration response.
     */
    void registerDevice(String token, SyncResponse response);

    /**
     * Fetch a list of geozones given the desired ids.
     *
     * @param geozoneIds The ids of the desired geozones.
     * @param callback A callback with the list of geozones (in the same ordering as the given ids).
     *                 If it is null, nothing is fetched.
     */
    void fetchGeozones(Collection<Long> geozoneIds, ResultCallback<List<Geozone>> callback);

    /** Start location based service */
    void start();

}
