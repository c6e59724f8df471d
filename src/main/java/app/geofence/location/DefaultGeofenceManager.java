/*
 * Wires a geofence store, the sync network client and a LocationBasedService together behind the
 * GeofenceManager interface. The constructor builds the store and registers it with the database
 * provider. It subscribes this object to store changes and a GeozonePayloadHandler to sync
 * responses, then creates the location service. Store changes arrive through the GeofenceObserver
 * methods, which broadcast to the shared listener list and may ask the service to recompute
 * monitoring. Location updates, registration and start are forwarded to the service, and
 * fetchGeozones reads the store on a background thread.
 */
package app.geofence.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import app.campaign.ResultCallback;
import geofence.GeofenceManager;
import geofence.GeozoneListener;
import app.geofence.store.GeofenceStore;
import app.engagement.database.DatabaseProvider;
import app.engagement.event.EventTracker;
import app.engagement.network.NetworkManager;
import app.engagement.network.response.SyncResponse;
import app.campaign.geofence.Checks;
import app.campaign.geofence.EngagementBroadcaster;

import com.dorvofen.engagement.entities.Geozone;
import com.dorvofen.engagement.internal.preferences.DatabasePreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A default Geofence manager.  A manager is responsible for managing the list of available geofences that you can
 * register for. You can register listeners with the geofence manager to receive specific events.
 */
public class DefaultGeofenceManager implements GeofenceManager, GeofenceObserver
{
    /**
     * Passed by reference to EngagementBroadcaster on each notification, so listeners added
     * through getListeners are reached by the next broadcast.
     */
    private List<GeozoneListener> listeners = new ArrayList<>();
    private final LocationBasedService locationService;
    private final GeofenceStore geozoneDatabase;
    private NetworkManager networkClient;
    private final Context context;
    private EventTracker localStore;

    public DefaultGeofenceManager(Context context, DatabaseProvider dbManager, NetworkManager networkManager, EventTracker localStore,
                                  DatabasePreferences preferences)
    {
        Checks.checkNotNull(context, "context == null");
        Checks.checkNotNull(dbManager, "dbManager == null");
        Checks.checkNotNull(preferences, "preferences == null");
        Checks.checkNotNull(networkManager, "networkManager == null");

        this.context = context;
        // The store is owned here and shared with the payload handler and the location service, so
        // all three work on the same records.
        this.geozoneDatabase = new GeofenceStore(dbManager);
        dbManager.registerModule(this.geozoneDatabase);

        // This manager receives the database's change callbacks through its GeofenceObserver methods.
        this.geozoneDatabase.addListener(this);

        this.localStore = localStore;
        this.networkClient = networkManager;

        // Every sync response is routed to the handler, which deletes and inserts zones in this
        // same store.
        this.networkClient.addListener(new GeozonePayloadHandler(geozoneDatabase));

        // Built last because it needs the store and the network client; its constructor starts the
        // Play services connection, and a start() made before that connection is up is deferred by
        // the service.
        locationService = new LocationBasedService(context, this.geozoneDatabase, this.networkClient, this.localStore, preferences);

    }

    /**
     * Returns the live list rather than a copy; callers register listeners by changing it
     * directly.
     */
    public List<GeozoneListener> getListeners()
    {
        return listeners;
    }

    /** @see GeofenceManager#onLocationChanged(Context, android.location.Location) */
    public void onLocationChanged(Context context, Location location)
    {
        locationService.onLocationChanged(context, location);
    }

    /** {@inheritDoc} */
    public void addGeozone(Geozone zone)
    {
        // Null zones and ids of zero or below are ignored.
        if (zone != null && zone.id > 0)
        {
            geozoneDatabase.updateGeofence(zone);
        }
    }

    @Override
    public void removeGeozone(Long zoneId)
    {
        // Notify the persistent listeners
        EngagementBroadcaster.notifyZoneDeleted(context, listeners, zoneId);

        locationService.refreshGeofences(false);
    }

    /** {@inheritDoc} */
    @Override
    public void registerDevice(String token, SyncResponse response)
    {
        localStore.registerDevice(token, response);
        locationService.onRegistrationToken(token);
    }

    /** {@inheritDoc} */
    @Override
    @SuppressLint("StaticFieldLeak")
    public void fetchGeozones(final Collection<Long> geozoneIds, final ResultCallback<List<Geozone>> callback)
    {
        // Without a callback there is nowhere to deliver a result, so no work is done.
        if (callback == null)
            return;

        if (geozoneIds == null || geozoneIds.size() == 0)
        {
            // A null or empty id collection fails at once on the calling thread, without starting
            // a task.
            callback.onFailure(new IllegalArgumentException("The 'geozoneIds' is invalid."));
        }
        else
        {
            new AsyncTask<Collection<Long>, Void, List<Geozone>>()
            {
                // Carries an exception from the background thread to onPostExecute, which then
                // reports it instead of the null list.
                Throwable error = null;

                @Override
                protected List<Geozone> doInBackground(Collection<Long>... params)
                {
                    Collection<Long> geozoneIds = params[0];

                    List<Geozone> geozones = new ArrayList<>(geozoneIds.size());
                    try
                    {
                        for (Long geozoneId : geozoneIds)
                        {
                            // One store lookup per id, so results follow the collection's
                            // iteration order and a duplicate id yields a duplicate entry.
                            geozones.add(geozoneDatabase.getGeofence(geozoneId));
                        }
                        return geozones;
                    }
                    catch (Exception e)
                    {
                        error = e;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(List<Geozone> geozones)
                {
                    if (error == null)
                        callback.onSuccess(geozones);
                    else
                        callback.onFailure(error);
                }
            }.execute(geozoneIds);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void removeGeozones(List<Long> geozoneIds)
    {
        // send an event for each geozone id
        for (Long geozoneId : geozoneIds)
        {
            // Listeners get one notification per id, while the service refresh below runs once
            // after the whole batch.
            EngagementBroadcaster.notifyZoneAdded(context, listeners, geozoneId);
        }

        locationService.refreshGeofences(false);
    }

    /** {@inheritDoc} */
    @Override
    public void deactivateGeozone(Long geozoneId)
    {
        EngagementBroadcaster.notifyZoneUpdated(context, listeners, geozoneId);
    }

    /** {@inheritDoc} */
    @Override
    public void start()
    {
        locationService.startLocationService();
    }
}
