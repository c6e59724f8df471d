// Stand-in for Google Play services' com.google.android.gms.location.GeofencingClient. Play services
// can't run here, so geofences are kept in memory (for the process, as Play services keeps them for
// the app) and checked against each location that android.location.LocationManager (which
// Robolectric runs) reports, and against the last-known location when they are added. An enter or
// exit (and the initial trigger) fires the app's PendingIntent with an intent that
// GeofencingEvent.fromIntent reads. When every provider is turned off, each PendingIntent gets
// GEOFENCE_NOT_AVAILABLE and the geofences are dropped, as Play services does.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeofencingClient {

    /** GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE. */
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private static final List<Watched> WATCHED = new ArrayList<>();
    private static LocationListener watcher;
    /** The application that the geofences belong to; a new one (as in a new test) starts afresh. */
    private static Context application;

    private final Context context;
    private final LocationManager locationManager;

    GeofencingClient(Context context) {
        this.context = FusedLocationProviderClient.applicationContext(context);
        this.locationManager = FusedLocationProviderClient.locationManager(context);
        synchronized (WATCHED) {
            if (application != this.context) {
                application = this.context;
                WATCHED.clear();
                watcher = null;
            }
        }
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        synchronized (WATCHED) {
            for (Geofence geofence : request.geofences) {
                removeWhere(geofence.getRequestId(), null);
                WATCHED.add(new Watched((Geofence.Region) geofence, intent, request.initialTrigger));
            }
            if (watcher == null) {
                watcher = new Watcher(context, locationManager);
                for (String provider : FusedLocationProviderClient.providers(locationManager)) {
                    locationManager.requestLocationUpdates(provider, 0L, 0f, watcher, Looper.getMainLooper());
                }
            }
        }
        Location last = FusedLocationProviderClient.lastKnownLocation(locationManager);
        if (last != null) {
            check(context, last);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (WATCHED) {
            for (String id : requestIds) {
                removeWhere(id, null);
            }
            stopIfEmpty(locationManager);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent intent) {
        synchronized (WATCHED) {
            removeWhere(null, intent);
            stopIfEmpty(locationManager);
        }
        return Tasks.forResult(null);
    }

    /** Removes the geofences with the request id, or those that fire the intent. */
    private static void removeWhere(String requestId, PendingIntent intent) {
        for (Iterator<Watched> it = WATCHED.iterator(); it.hasNext(); ) {
            Watched w = it.next();
            if (requestId != null ? requestId.equals(w.geofence.requestId) : w.intent.equals(intent)) {
                it.remove();
            }
        }
    }

    private static void stopIfEmpty(LocationManager locationManager) {
        if (WATCHED.isEmpty() && watcher != null) {
            locationManager.removeUpdates(watcher);
            watcher = null;
        }
    }

    /** Finds the transitions of every geofence at the location and fires them, grouped by intent. */
    private static void check(Context context, Location location) {
        Map<PendingIntent, Map<Integer, ArrayList<String>>> fired = new LinkedHashMap<>();
        synchronized (WATCHED) {
            long now = System.currentTimeMillis();
            for (Iterator<Watched> it = WATCHED.iterator(); it.hasNext(); ) {
                Watched w = it.next();
                if (w.geofence.expiresAt < now) {
                    it.remove();
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        w.geofence.latitude, w.geofence.longitude, distance);
                boolean inside = distance[0] <= w.geofence.radius;
                int transition;
                if (w.inside == null) {
                    // First known position: only the request's initial trigger fires.
                    int trigger = inside ? GeofencingRequest.INITIAL_TRIGGER_ENTER : GeofencingRequest.INITIAL_TRIGGER_EXIT;
                    transition = (w.initialTrigger & trigger) != 0
                            ? (inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT) : 0;
                } else {
                    transition = inside == w.inside ? 0
                            : (inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
                }
                w.inside = inside;
                if ((w.geofence.transitionTypes & transition) != 0) {
                    fired.computeIfAbsent(w.intent, k -> new LinkedHashMap<>())
                            .computeIfAbsent(transition, k -> new ArrayList<>()).add(w.geofence.requestId);
                }
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, ArrayList<String>>> byIntent : fired.entrySet()) {
            for (Map.Entry<Integer, ArrayList<String>> byTransition : byIntent.getValue().entrySet()) {
                send(context, byIntent.getKey(),
                        GeofencingEvent.transitionIntent(byTransition.getKey(), byTransition.getValue(), location));
            }
        }
    }

    private static void send(Context context, PendingIntent intent, android.content.Intent fillIn) {
        try {
            intent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            synchronized (WATCHED) {
                removeWhere(null, intent);
            }
        }
    }

    /** A geofence being watched; inside is null until a location is known. */
    private static final class Watched {
        final Geofence.Region geofence;
        final PendingIntent intent;
        final int initialTrigger;
        Boolean inside;

        Watched(Geofence.Region geofence, PendingIntent intent, int initialTrigger) {
            this.geofence = geofence;
            this.intent = intent;
            this.initialTrigger = initialTrigger;
        }
    }

    /** Gets every location update for the geofences, and notices location being turned off. */
    private static final class Watcher implements LocationListener {
        private final Context context;
        private final LocationManager locationManager;

        Watcher(Context context, LocationManager locationManager) {
            this.context = context;
            this.locationManager = locationManager;
        }

        @Override
        public void onLocationChanged(Location location) {
            check(context, location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (FusedLocationProviderClient.anyProviderEnabled(locationManager)) {
                return;
            }
            Set<PendingIntent> intents = new LinkedHashSet<>();
            synchronized (WATCHED) {
                for (Watched w : WATCHED) {
                    intents.add(w.intent);
                }
                WATCHED.clear();
                stopIfEmpty(locationManager);
            }
            for (PendingIntent intent : intents) {
                send(context, intent, GeofencingEvent.errorIntent(GEOFENCE_NOT_AVAILABLE));
            }
        }
    }
}
