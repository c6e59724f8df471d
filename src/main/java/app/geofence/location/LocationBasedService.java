/*
 * Keeps the device's Play services geofences and location updates in step with the zones in the
 * local store. The constructor starts a background HandlerThread and connects a GoogleApiClient.
 * The connected flag, set by the connection callbacks, gates every Play services call, and a start
 * requested before connection is remembered in startPending and replayed in onConnected. Starting
 * registers the device if needed, then refreshGeofences either downloads zones around the last
 * location or goes straight to refreshMonitoring. That step drops stale geofences, adds the
 * nearest unmonitored ones and requests periodic location updates. Each new location may trigger
 * another refresh and updates inside/outside states, while service state and download position
 * live in the preferences.
 */
package app.geofence.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import app.campaign.Engagement;
import app.campaign.ResultCallback;
import geofence.GeozoneListener;
import app.geofence.store.GeofenceStore;
import app.engagement.event.EventTracker;
import app.engagement.network.NetworkManager;
import app.engagement.network.response.SyncResponse;
import app.campaign.geofence.Checks;
import app.campaign.geofence.DeviceRegistrar;
import app.campaign.geofence.EngagementBroadcaster;
import app.campaign.geofence.GeofenceManager;
import app.campaign.geofence.GeozoneEventHandler;
import app.campaign.geofence.LocationFetcher;
import app.logging.AppLog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.dorvofen.engagement.entities.Geozone;
import com.dorvofen.engagement.internal.preferences.DatabasePreferences;
import com.dorvofen.engagement.internal.receiver.GeofenceTransitionReceiver;
import com.dorvofen.engagement.internal.receiver.SignificantLocationUpdateReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LocationBasedService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        Handler.Callback
{
    private static final String LOG_TAG = "LocationBasedService";
    /**
     * Bound to a private background looper; start and stop requests posted as messages 0 and 1 run
     * there one after another.
     */
    private final Handler handler;
    /**
     * Target for fused location updates; created only when Play services are available, so it
     * stays null otherwise.
     */
    private PendingIntent significantLocationIntent;
    /**
     * Receives transitions both for zone geofences and for the search geofence.
     */
    private PendingIntent geofenceIntent;
    private LocationRequest locationRequest;
    private Context context;
    private LocationFetcher locationProvider;

    private GeofenceStore geozoneDatabase;
    private NetworkManager networkClient;

    private EventTracker localStore;

    /**
     * Set only by the connection callbacks; while false, methods that talk to Play services return
     * early or defer.
     */
    private boolean connected = false;
    /**
     * Taken with tryLock by addNewGeofences so that only one add runs at a time.
     */
    private final ReentrantLock monitorLock = new ReentrantLock();
    /**
     * Set when startInternal runs before the client is connected; onConnected checks it to run the
     * start again.
     */
    private boolean startPending = false;
    private DatabasePreferences preferences;

    private GoogleApiClient googleApiClient;

    /**
     * Public constructor.
     *
     * @param context The application context.
     * @param geozoneDatabase The local db to persist/delete data.
     * @param networkClient A network client to make api calls to download geofences and register the device.
     * @param localStore The event tracker that handles downloaded geofence payloads.
     * @param preferences A persistent preference store to maintain key/value pairs
     */
    public LocationBasedService(Context context, GeofenceStore geozoneDatabase, NetworkManager networkClient, EventTracker localStore,
                                DatabasePreferences preferences)
    {
        super();

        Checks.checkNotNull(context, "context == null");
        Checks.checkNotNull(geozoneDatabase, "databasehelper == null");
        Checks.checkNotNull(networkClient, "networkManager == null");
        Checks.checkNotNull(localStore, "networkManager == null");
        Checks.checkNotNull(preferences, "preferences == null");

        this.context = context;
        this.geozoneDatabase = geozoneDatabase;
        this.networkClient = networkClient;
        this.localStore = localStore;
        this.preferences = preferences;

        this.locationProvider = new LocationFetcher(context);

        // A dedicated background-priority thread, so starts and stops posted through handler stay
        // off the caller's thread.
        HandlerThread handlerThread = new HandlerThread("LocationBasedService", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);

        // if google play services aren't available and/or updated .
        if (!isPlayServicesAvailable())
        {
            // Without usable Play services the request, pending intents and client are never
            // created and connected stays false, so later calls return early.
            connected = false;
            return;
        }

        locationRequest = new LocationRequest();

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code before
        // this one is made.
        significantLocationIntent = PendingIntent.getBroadcast(this.context, 67899,
                new Intent(this.context, SignificantLocationUpdateReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);


        if (geofenceIntent == null)
        {
            // FLAG_UPDATE_CURRENT keeps a matching pending intent and only replaces its extras.
            geofenceIntent = PendingIntent.getBroadcast(this.context, 0,
                    new Intent(this.context, GeofenceTransitionReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        try
        {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.context);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);

            googleApiClient = builder.build();
            // connect() is asynchronous; the outcome arrives in onConnected or onConnectionFailed.
            googleApiClient.connect();
        }
        catch (Exception ex)
        {
            // A failure here leaves googleApiClient null and connected false.
            AppLog.error(LOG_TAG, "Failed to create GoogleApiClient.", ex);
        }
    }

    /**
     * Download new geofences
     * @param startup Boolean to indicate if this is a new start to the location based service or not.
     */
    @SuppressLint("ApplySharedPref")
    private void downloadGeofences(boolean startup)
    {
        // When not connected this is a blank Location with zero coordinates.
        Location location = getLastLocation();
        SharedPreferences.Editor editor = preferences.edit();
        // Coordinates are stored as raw double bits so they fit long preferences and round-trip
        // exactly through Double.longBitsToDouble.
        editor.putLong("lm_location_prev_download_lat", Double.doubleToLongBits(location.getLatitude()));
        editor.putLong("lm_location_prev_download_lon", Double.doubleToLongBits(location.getLongitude()));
        // Position and time are recorded before the request, so they describe where this download
        // was asked for.
        editor.putLong("lm_location_prev_download_time", Calendar.getInstance().getTimeInMillis());
        editor.commit();

        // The flag is inverted here, so a startup download passes false.
        networkClient.downloadGeofencesAt(!startup, location, new ResultCallback<SyncResponse>()
        {
            @SuppressLint("ApplySharedPref")
            @Override
            public void onSuccess(SyncResponse payload)
            {
                AppLog.info(LOG_TAG, "Received geofence download response.", null);
                // The payload goes to the event tracker first; then monitoring is rebuilt and the
                // search geofence is re-added around the current position.
                localStore.downloadGeofences(context, payload);
                refreshMonitoring();
                addSearchGeofence();
            }

            @SuppressLint("ApplySharedPref")
            @Override
            public void onFailure(Throwable exception)
            {
                AppLog.error(LOG_TAG, "Failed to send geofence download..", exception);

                // On failure the recorded time becomes zero and both coordinates -1, replacing the
                // values written before the request.
                preferences.edit().putLong("lm_location_prev_download_time", 0L).putLong("lm_location_prev_download_lat", -1L).
                        putLong("lm_location_prev_download_lon", -1L).commit();
            }
        });
    }

    /**
     * Update the inside/outside zone status.
     * @param location The current location.
     */
    private void updateGeofenceStates(Location location)
    {
        GeozoneEventHandler handler = new GeozoneEventHandler();
        // Exits are handled before entries over the same list, so a location that leaves one zone
        // and enters another reports the exit first.
        List<Geozone> mongeofences = geozoneDatabase.getMonitoredGeofences();

        // check for any exits
        Iterator<Geozone> it1 = mongeofences.iterator();
        while (it1.hasNext())
        {
            Geozone zone = it1.next();
            // Each changed zone is handed to the handler alone, in a one-element list.
            if (zone.isInside && !handler.isInsideZone(location, zone))
            {
                ArrayList<Long> idList = new ArrayList();
                idList.add(zone.id);
                handler.handleExit(context, idList);
            }
        }

        // check for any entries
        Iterator<Geozone> it2 = mongeofences.iterator();
        while (it2.hasNext())
        {
            Geozone zone = it2.next();
            if (!zone.isInside && handler.isInsideZone(location, zone))
            {
                ArrayList<Long> idList = new ArrayList();
                idList.add(zone.id);
                handler.handleEntry(context, idList);
            }
        }
    }

    /**
     * Refresh the geofence monitoring: drop stale geofences, add new ones and request location updates.
     */
    @SuppressLint("ApplySharedPref")
    private void refreshMonitoring()
    {
        if (!connected)
        {
            return;
        }

        // Stale geofences are dropped first; that removal completes asynchronously and is not
        // awaited.
        removeStaleGeofences();

        // The trigger preference selects a one-off add through
        // app.campaign.geofence.GeofenceManager instead of the incremental add.
        boolean trigger = preferences.getBoolean("lm_monitor_trigger", false);

        if (trigger)
        {
            GeofenceManager manager = new GeofenceManager(context, geozoneDatabase, getLastLocation(), geofenceIntent);
            // The flag is cleared before the add runs, so that path is taken only once per
            // trigger.
            preferences.edit().putBoolean("lm_monitor_trigger", false).commit();
            manager.addGeofences();
        }
        else
        {
            addNewGeofences();
        }

        // Runs on both paths, so every refresh re-issues the location update request.
        requestLocationUpdates();
    }

    /**
     * Add the search geofence to the device. This is a non expiring geofence around the last location that fires on exit.
     */
    private void addSearchGeofence()
    {
        if (!connected)
        {
            return;
        }

        Location loc = getLastLocation();

        List<Geofence> geofences = new ArrayList<Geofence>(1);
        Geofence.Builder builder = new Geofence.Builder();
        builder.setRequestId("LM_GEOFENCE_SEARCH_REQUEST_ID");
        // A 50000 m circle (the API takes metres) around the last location that fires only on exit
        // and never expires; leaving it delivers an exit with this fixed request id through
        // geofenceIntent.
        builder.setCircularRegion(loc.getLatitude(), loc.getLongitude(), 50000.0F);
        builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT);
        builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
        geofences.add(builder.build());

        GeofencingRequest.Builder requestBuilder = new GeofencingRequest.Builder();
        requestBuilder.addGeofences(geofences);
        GeofencingRequest request = requestBuilder.build();

        try
        {
            GeofencingClient client = LocationServices.getGeofencingClient(context);
            // The returned task is not observed; only a synchronous permission denial is caught.
            client.addGeofences(request, geofenceIntent);
        }
        catch (SecurityException ex)
        {
            AppLog.error(LOG_TAG, "Failed to add geofences due to permission denial.", ex);
        }
    }

    /**
     * Start the internal location based service and store its enabled/running state.
     */
    @SuppressLint("ApplySharedPref")
    private void startInternal()
    {
        SharedPreferences.Editor editor = preferences.edit();
        // Enabled is written on both paths; running becomes true only when the refresh can start
        // now.
        editor.putBoolean("lm_location_service_enabled", true);

        if (connected)
        {
            startPending = false;
            refreshGeofences(true);
            editor.putBoolean("lm_location_service_running", true);
        }
        else
        {
            // The start waits until onConnected sees startPending.
            startPending = true;
            editor.putBoolean("lm_location_service_running", false);
            AppLog.warn(LOG_TAG, "Google API not connected, internal start cancelled", null);
        }

        editor.commit();
    }

    /**
     * Stop the internal location based service.
     */
    @SuppressLint("ApplySharedPref")
    private void stopInternal()
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lm_location_service_enabled", false);

        if (connected)
        {
            try
            {
                FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
                // Removes the fused updates and every geofence registered with geofenceIntent,
                // including the search geofence.
                client.removeLocationUpdates(significantLocationIntent);

                GeofencingClient gClient = LocationServices.getGeofencingClient(context);
                gClient.removeGeofences(geofenceIntent);

                editor.putBoolean("lm_location_service_running", false);
            }
            catch (Exception ex)
            {
                // An exception leaves running recorded as true, as does the not-connected branch
                // below.
                editor.putBoolean("lm_location_service_running", true);
                AppLog.error(LOG_TAG, "Failed to stop location service.", ex);
            }
        }
        else
        {
            editor.putBoolean("lm_location_service_running", true);
        }
        editor.commit();
    }

    /**
     * Check to see if reliable location updates are available.
     *
     * @return True if up-to-date version of google play services is available.
     */
    private boolean isPlayServicesAvailable()
    {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS, such as a missing or outdated installation, counts as
        // unavailable.
        return (resultCode == ConnectionResult.SUCCESS);
    }

    /**
     * Requests location updates from Google Play services, delivered to the significant location update receiver.
     *
     * Set the fastest interval to 30s to pick up the change quickly.
     */
    private void requestLocationUpdates()
    {
        if (!connected)
        {
            return;
        }

        // Updates every 120000 ms (2 minutes), never faster than every 30 s and only after 200 m
        // of movement, at balanced power; fixes arrive as broadcasts to the significant location
        // receiver.
        locationRequest.setInterval(120000L);
        locationRequest.setFastestInterval(30000L);
        locationRequest.setSmallestDisplacement(200.0F);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        try
        {
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
            client.requestLocationUpdates(locationRequest, significantLocationIntent);
        }
        catch (SecurityException ex)
        {
            AppLog.error(LOG_TAG, "Failed to request location updates due to permission denial.", ex);
        }
    }

    /**
     * Start monitoring the nearest geofences that are not monitored yet.
     *
     * Only one call runs at a time; a call that cannot get the lock returns right away.
     */
    private void addNewGeofences()
    {
        if (!connected)
        {
            return;
        }

        // tryLock does not wait; a call made while another add holds the lock returns at once.
        if (!monitorLock.tryLock())
        {
            return;
        }

        // Counted down by the completion listener on success or by the failure listener, so the
        // wait below can end before its 10 second limit.
        final CountDownLatch latch = new CountDownLatch(1);

        try
        {
            // Nearest zones from the whole store, minus those already monitored, converted to Play
            // services geofences.
            final List<Geozone> zones = GeozoneHelper.getNearestZones(geozoneDatabase.getAllGeofences(), getLastLocation());
            zones.removeAll(geozoneDatabase.getMonitoredGeofences());
            List<Geofence> fences = GeozoneHelper.toGeofences(zones);

            if (fences == null || fences.size() == 0)
            {
                // This early exit releases the lock itself; the finally block checks
                // isHeldByCurrentThread, so it is not released twice.
                monitorLock.unlock();
                return;
            }

            final GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            // INITIAL_TRIGGER_ENTER makes Play services report entry at once for zones the device
            // is already inside.
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
            builder.addGeofences(fences);
            final GeofencingRequest request = builder.build();

            try
            {
                GeofencingClient client = LocationServices.getGeofencingClient(context);
                Task<Void> task = client.addGeofences(request, geofenceIntent);

                // The listeners run on a pool thread: the caller may be the main thread (a location
                // update job), which the wait below would otherwise keep from running them.
                task.addOnCompleteListener(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> task)
                    {
                        if (task.isSuccessful())
                        {
                            AppLog.debug(LOG_TAG, "Creation task : Success", null);
                            GeozoneEventHandler geoHandler = new GeozoneEventHandler();

                            for (Geozone zone : zones)
                            {
                                // A zone is stored as monitored only after Play services accepted
                                // the request.
                                Geozone newZone = zone.toBuilder().setMonitored(true).build();

                                geozoneDatabase.updateGeofence(newZone);

                                // Zones already flagged inside are announced with an empty
                                // listener list instead of being checked again.
                                if (zone.getCurrentlyInside())
                                {
                                    AppLog.debug(LOG_TAG, "Inside zone: " + zone.getZoneName(), null);
                                    EngagementBroadcaster.notifyZoneEntered(context, Collections.<GeozoneListener>emptyList(), zone.getGeofenceId());
                                }
                                else
                                {
                                    // manually detect a pending entry
                                    Location loc = locationProvider.getLocationOrFetch(10 * 1000, 1000);

                                    // A time of zero means no fix was obtained.
                                    if (loc.getTime() != 0)
                                    {
                                        // Age of the fix in milliseconds; 43200000 ms is 12 hours,
                                        // so a fix taken 3 hours ago (10800000 ms) still counts
                                        // and an entry inside the zone is handled here.
                                        long locAcquireTime = System.currentTimeMillis() - loc.getTime();
                                        AppLog.debug(LOG_TAG, "Location " + loc + " , gap = " + locAcquireTime, null);

                                        if ((locAcquireTime < 43200000L) && geoHandler.isInsideZone(loc, newZone))
                                        {
                                            ArrayList<Long> idList = new ArrayList();
                                            idList.add(newZone.id);
                                            AppLog.debug(LOG_TAG, "Manual Trigger:  Entry ( " + zone.getZoneName() + " ) interval = " + locAcquireTime, null);
                                            geoHandler.handleEntry(context, idList);
                                        }
                                    }
                                    else
                                    {
                                        // no recent location fix, log and move on
                                        AppLog.debug(LOG_TAG, "Location acquisition failed. ", null);
                                    }
                                }
                            }

                            // Only the success branch counts down here; a failed task is counted
                            // down by the failure listener.
                            latch.countDown();
                        }
                    }
                });

                task.addOnFailureListener(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new OnFailureListener()
                {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        AppLog.error(LOG_TAG, "Failed to add geofences .", e);
                        latch.countDown();
                    }
                });

                // wait for countdown latch in task completion and then unlock. Time out after 10 secs to avoid blocking the call indefinitely.
                latch.await(10000L, TimeUnit.MILLISECONDS);
                // Reached after success, failure or the 10 second timeout; after a timeout the
                // listeners may still be updating the store when the lock is freed.
                monitorLock.unlock();
            }
            catch (SecurityException ex)
            {
                AppLog.error(LOG_TAG, "Failed to add geofences due to security denial.", ex);
                latch.countDown();
            }
        }

        catch (Exception ex)
        {
            // Other exceptions, including an interrupted wait, end here, and the finally block
            // frees the lock.
            AppLog.error(LOG_TAG, "Failed to start monitoring some new geofences.", ex);
        }
        finally
        {
            if (monitorLock.isHeldByCurrentThread())
            {
                monitorLock.unlock();
            }
        }
    }

    /**
     * Stop monitoring stale geofences that are currently auto-monitored.
     */
    private void removeStaleGeofences()
    {

        if (!connected)
        {
            return;
        }

        try
        {
            // Monitored zones that are no longer near the last location; their ids are the request
            // ids removed from Play services.
            final List<Geozone> zones = GeozoneHelper.excludeNearbyZones(geozoneDatabase.getAllGeofences(), geozoneDatabase.getMonitoredGeofences(), getLastLocation());
            List<String> staleZones = GeozoneHelper.getZoneIds(zones);

            if (staleZones == null || staleZones.size() == 0)
            {
                return;
            }

            GeofencingClient client = LocationServices.getGeofencingClient(context);
            // Database flags change only if the removal succeeds, and nothing waits for it.
            client.removeGeofences(staleZones).addOnCompleteListener(new OnCompleteListener<Void>()
            {
                @Override
                public void onComplete(@NonNull Task<Void> task)
                {
                    if (task.isSuccessful())
                    {
                        // mark zones as not monitored
                        for (Geozone nn : zones)
                        {
                            Geozone newZone = nn.toBuilder().setMonitored(false).build();
                            geozoneDatabase.updateGeofence(newZone);
                        }
                    }
                }
            });

        }
        catch (Exception ex)
        {
            AppLog.error(LOG_TAG, "Failed to stop monitoring some geofences.", ex);
        }
    }

    /**
     * Gets the maximum search radius for 'in-zone' proximity check. This is half the distance to the farthest monitored geofence.
     *
     * @param location The location to check.
     * @return A search radius that is (dist_to_farthest_zone)/2.
     */
    float getSearchRadius(Location location)
    {
        List<Geozone> monitoredZones = geozoneDatabase.getMonitoredGeofences();
        // For example, a farthest monitored zone 8000 m away gives a radius of 4000 m.
        return GeozoneHelper.getDistanceToFarthestZone(location,monitoredZones)/2;
    }

    /**
     * Gets the last location from the device.
     *
     * @return The last location from the device or an empty location if Google API is not connected.
     */
    public Location getLastLocation()
    {
        if (!connected)
        {
            // Callers then see a position of 0,0 with time zero.
            return new Location("");
        }
        else
        {
            return locationProvider.getLocationOrFetch(2000, 400);
        }
    }

    /**
     * Refreshes the geofences if the new location is better than the last one, then updates the inside/outside
     * zone states.
     *
     * @param location The new location that we received.
     */
    public void onLocationChanged(Context ctx, Location location)
    {
        if (location == null)
        {
            return;
        }

        // The latest context replaces the stored one for all later calls.
        this.context = ctx;

        // Compared with a freshly obtained last location, not with the previous argument.
        Location prevLocation = getLastLocation();

        if (isBetterLocation(prevLocation, location))
            refreshGeofences(false);

        // States are updated for every non-null location, whether or not a refresh ran.
        updateGeofenceStates(location);
    }

    /**
     * Callback connection failed.
     *
     * @param oar Api acccess result.
     */
    @Override
    public void onConnectionFailed(ConnectionResult oar)
    {
        AppLog.info(LOG_TAG, "GoogleClient connection failed.", null);
        // Nothing retries here; starts stay deferred while disconnected.
        connected = false;
    }

    /**
     *
     * Handles receiving a device token from GCM registration.
     */
    public void onRegistrationToken(String registrationToken)
    {
        preferences.edit().putString("lm_gcm_registration_token", registrationToken).commit();

        // Only while not connected does a token start or stop the service; enabled counts as true
        // if never written.
        if (!connected)
        {
            if (preferences.getBoolean("lm_location_service_enabled", true))
            {
                startLocationService();
            }
            else
            {
                stopLocationService();
            }
        }
    }

    /**
     * Refreshes the monitored geozones by fetching the geozones from the server if it is necessary.
     */
    public void refreshGeofences(boolean startup)
    {
        // A successful download also ends in refreshMonitoring through its callback; a failed one
        // does not.
        if (GeozoneHelper.shouldRefreshZones(getLastLocation(), preferences))
            downloadGeofences(startup);
        else
            refreshMonitoring();
    }

    /**
     * Determines if a possible new location should replace the current one.
     *
     * @param currentBestLocation The last known location.
     * @param location The possible new location.
     */
    boolean isBetterLocation(Location currentBestLocation, Location location)
    {
        // Moving at least the search radius wins outright, whatever the time or accuracy.
        float distanceTo = location.distanceTo(currentBestLocation);
        float radius = getSearchRadius(currentBestLocation);

        if (distanceTo >= radius)
        {
            return true;
        }

        // Inside that radius, a fix newer by more than the window wins and one older by more
        // loses; with the 120000 ms minimum, a fix 150000 ms newer returns true.
        long timeDelta = getMaxTimeDelta(currentBestLocation);

        long timeDiff = location.getTime() - currentBestLocation.getTime();
        boolean isNewer = timeDiff > 0;

        if (timeDiff > timeDelta)
        {
            return true;
        }
        else if (timeDiff < -timeDelta)
        {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate)
        {
            return true;
        }
        else if (isNewer && !isLessAccurate)
        {
            return true;
        }
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
        {
            return true;
        }
        return false;
    }

    /**
     * Checks two providers to see if they're the same.
     *
     * @param provider1 The first provider.
     * @param provider2 The second provider.
     */
    boolean isSameProvider(String provider1, String provider2)
    {
        if (provider1 == null)
        {
            // Two null providers count as the same.
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Gets the maximum time window we should wait with regards to location validity. This is at least two minutes.
     */
    long getMaxTimeDelta(Location loc)
    {
        long minWait = GeozoneHelper.getRefreshIntervalMillis(loc, geozoneDatabase.getMonitoredGeofences());
        // A helper result of 60000 ms becomes 120000 ms, while 300000 ms stays as it is.
        return Math.max(minWait, 120000L);
    }

    /**  Starts the location based service. */
    public void startLocationService()
    {
        // fetch a location first
        locationProvider.getLocationOrFetch(2000, 1000);

        AppLog.verbose(LOG_TAG, "Starting LocationBased Service", null);
        AppLog.verbose(LOG_TAG, "App ID = " + Engagement.getConfig().getTimestamp(), null);

        // Without fine location permission nothing starts and no preference is written.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            AppLog.warn(LOG_TAG, "Cannot start LocationBased Service . Location permission not granted.", null);
            return;
        }

        AppLog.debug(LOG_TAG, "Checking for device registration", null);

        DeviceRegistrar registrar = new DeviceRegistrar(preferences, networkClient, Engagement.getDeviceId(), Engagement.getConfig());

        // An unregistered device first registers, records the download position and time and
        // downloads there; only a successful download posts message 0 so startInternal runs on the
        // handler thread.
        if (!registrar.isRegistered())
        {
            AppLog.verbose(LOG_TAG, "Device registration not done", null);
            registrar.ensureRegistered(new ResultCallback<String>()
            {
                public void onSuccess(String token)
                {
                    Location loc = getLastLocation();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("lm_location_prev_download_lat", Double.doubleToLongBits(loc.getLatitude()));
                    editor.putLong("lm_location_prev_download_lon", Double.doubleToLongBits(loc.getLongitude()));
                    editor.putLong("lm_location_prev_download_time", Calendar.getInstance().getTimeInMillis());
                    editor.commit();

                    networkClient.downloadGeofencesAt(true, loc, new ResultCallback<SyncResponse>()
                    {
                        @Override
                        public void onSuccess(SyncResponse payload)
                        {
                            AppLog.debug(LOG_TAG, "Download geofence success. Starting internal service", null);
                            handler.sendMessage(handler.obtainMessage(0));
                        }

                        @Override
                        public void onFailure(Throwable exception)
                        {
                            AppLog.warn(LOG_TAG, "Download geofence Failed.", null);
                            // A failed download resets the markers and leaves the service
                            // unstarted until startLocationService runs again.
                            preferences.edit().putLong("lm_location_prev_download_time", 0L).putLong("lm_location_prev_download_lat", -1L).
                                    putLong("lm_location_prev_download_lon", -1L).commit();
                        }
                    });
                }

                public void onFailure(Throwable exception)
                {
                    AppLog.error(LOG_TAG, "Failed to send device registration request. Sdk functionality will not be available until successful device registration call", exception);
                }
            });
        }
        else
        {

            AppLog.verbose(LOG_TAG, "Device registration already done. checking for monitoring trugger", null);
            AppLog.verbose(LOG_TAG, "Monitoring trugger = " + preferences.getBoolean("lm_monitor_trigger", false), null);

            // Already registered: startInternal runs directly on the calling thread, not through
            // the handler.
            startInternal();
        }
    }

    /** Stops the location based service. */
    public void stopLocationService()
    {
        // Stopping always goes through the handler thread as message 1.
        handler.sendMessage(handler.obtainMessage(1));
    }

    /** {@inheritDoc} */
    @Override
    public void onConnectionSuspended(int cause)
    {
        AppLog.info(LOG_TAG, (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) ? "GoogleClient suspended caused the network is lost" :
                ((cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) ? "GoogleClient suspended caused service is disconnected" : "GoogleClient suspended for unknown reason"), null);
        connected = false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean handleMessage(Message msg)
    {
        // 0 starts and 1 stops; other codes do nothing but are still reported handled by returning
        // true.
        switch (msg.what)
        {
            case 0:
                startInternal();
                break;
            case 1:
                stopInternal();
                break;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onConnected(Bundle connectionHint)
    {
        AppLog.info(LOG_TAG, "GoogleClient connected.", null);
        connected = true;
        // Replays a start that startInternal deferred while disconnected.
        if (startPending)
        {
            startInternal();
        }
    }
}
