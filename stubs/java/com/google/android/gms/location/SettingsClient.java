// Stand-in for Google Play services' com.google.android.gms.location.SettingsClient. Play services
// can't run here, so the check asks android.location.LocationManager (which Robolectric runs): it
// passes when a location provider is enabled and fails with an ApiException otherwise.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    /** LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: the user must turn location on. */
    private static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private final LocationManager locationManager;

    SettingsClient(Context context) {
        this.locationManager = FusedLocationProviderClient.locationManager(context);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (FusedLocationProviderClient.anyProviderEnabled(locationManager)) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        return Tasks.forException(new ApiException(new Status(SETTINGS_CHANGE_UNAVAILABLE, "Location is turned off")));
    }
}
