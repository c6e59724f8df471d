// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient.
// Play services can't run here, so it hands on to android.location.LocationManager (which
// Robolectric runs): the last location is the newest last-known location of the enabled
// providers, and updates come from LocationManager.requestLocationUpdates on every provider.
// Requests are kept for the process, as Play services keeps them for the app, so any client can
// remove them.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    /** The LocationManager listener of each request, by its LocationCallback or PendingIntent. */
    private static final Map<Object, LocationListener> LISTENERS = new HashMap<>();

    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = applicationContext(context);
        this.locationManager = locationManager(this.context);
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(lastKnownLocation(locationManager));
    }

    /** Updates are never batched here, so there is nothing to flush. */
    public Task<Void> flushLocations() {
        return Tasks.forResult(null);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        request(callback, request, looper != null ? looper : Looper.getMainLooper(), location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location))));
        return Tasks.forResult(null);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final PendingIntent intent) {
        request(intent, request, Looper.getMainLooper(), location -> {
            try {
                intent.send(context, 0, LocationResult.create(Collections.singletonList(location)).toIntent());
            } catch (PendingIntent.CanceledException e) {
                removeLocationUpdates(intent);
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        remove(callback);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent intent) {
        remove(intent);
        return Tasks.forResult(null);
    }

    private void request(Object key, LocationRequest request, Looper looper, LocationListener listener) {
        remove(key);
        synchronized (LISTENERS) {
            LISTENERS.put(key, listener);
        }
        for (String provider : providers(locationManager)) {
            locationManager.requestLocationUpdates(provider, request.fastestInterval,
                    request.smallestDisplacement, listener, looper);
        }
    }

    private void remove(Object key) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(key);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    /** Play services serves the whole app, so the stand-ins work with the application context. */
    static Context applicationContext(Context context) {
        Context application = context.getApplicationContext();
        return application != null ? application : context;
    }

    static LocationManager locationManager(Context context) {
        return (LocationManager) applicationContext(context).getSystemService(Context.LOCATION_SERVICE);
    }

    /** Every provider but the passive one, which only repeats the others' locations. */
    static List<String> providers(LocationManager locationManager) {
        List<String> providers = new ArrayList<>(locationManager.getAllProviders());
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    static boolean anyProviderEnabled(LocationManager locationManager) {
        for (String provider : providers(locationManager)) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    /** The newest last-known location of the enabled providers, or null. */
    static Location lastKnownLocation(LocationManager locationManager) {
        Location best = null;
        for (String provider : providers(locationManager)) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
