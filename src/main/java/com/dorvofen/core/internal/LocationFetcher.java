/*
 * Delivers the device's last known fused location to a callback. It passes null instead when fine
 * location permission is not granted, when the lookup fails, or when a SecurityException is
 * thrown. Success and failure arrive asynchronously through the Play services task listeners,
 * while the denied-permission and SecurityException paths call back before requestLocation
 * returns.
 */
package com.dorvofen.core.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import com.dorvofen.core.PwLog;

public final class LocationFetcher {

    @SuppressLint("MissingPermission")
    public static void requestLocation(Context context, final LocationCallback callback) {

        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PwLog.warnDebug("LocationConnector", "fine location not granted!");
            callback.onLocation(null);
            return;
        }

        try {
            com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // getLastLocation can succeed with a null location when none is cached, so
                    // callers must handle null here as well.
                    callback.onLocation(location);
                }
            }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                // A failed request still finishes the caller's work, without a location.
                @Override
                public void onFailure(Exception e) {
                    callback.onLocation(null);
                }
            });
        } catch (SecurityException ex) {
            callback.onLocation(null);
        }
    }

    public interface LocationCallback {
        void onLocation(Location location);
    }
}
