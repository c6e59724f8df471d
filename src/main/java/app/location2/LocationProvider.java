/*
 * Supplies locations through the Play services location API and keeps the last good one in shared
 * preferences. The constructor builds and connects a client with this object as its callback
 * target, and the callbacks toggle a connected flag. While connected, getLastLocation asks the
 * fetcher for a location and writes its fields as raw bit patterns. While not connected, it
 * rebuilds a Location from those stored bits instead.
 */
package app.location2;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import app.campaign.geofence.LocationFetcher;
import app.logging.AppLog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class LocationProvider implements LocationSource, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "a";

    private final GoogleApiClient apiClient;
    private LocationFetcher locationHelper;
    private final SharedPreferences preferences;
    /**
     * False until onConnected runs; it only selects between the live path and the stored path in
     * getLastLocation.
     */
    private boolean connected;

    public LocationProvider(Context context,  SharedPreferences preferences) {
        this.preferences = preferences;
        this.locationHelper = new LocationFetcher(context);

        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(context);
        apiClientBuilder.addApi(LocationServices.API);
        apiClientBuilder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this);
        apiClientBuilder.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this);
        apiClient = apiClientBuilder.build();
        // Connection is asynchronous, so calls made before onConnected fires take the
        // stored-values path.
        apiClient.connect();
    }

    @Override
    public Location getLastLocation() {
        if (connected) {
            Location location = null;
            try {
                // A null result or a SecurityException both yield an empty Location with provider
                // "" and zero coordinates, and nothing is stored.
                location = locationHelper.getLocationOrFetch(2000, 400);
            } catch (SecurityException e) {
                AppLog.error(TAG, "Failed to get last location due to permission denial.", e);
                return new Location("");
            }
            if (location == null) {
                return new Location("");
            }
            // Doubles are stored as long bits and accuracy as int bits because shared preferences
            // has no double type, and raw bits round-trip the values exactly.
            preferences.edit()
                    .putLong("loc_prov_last_loc_lat", Double.doubleToLongBits(location.getLatitude()))
                    .putLong("loc_prov_last_loc_lon", Double.doubleToLongBits(location.getLongitude()))
                    .putLong("loc_prov_last_loc_alt", Double.doubleToLongBits(location.getAltitude()))
                    .putInt("loc_prov_last_loc_acc", Float.floatToIntBits(location.getAccuracy()))
                    .commit();
            return location;
        } else {
            // With nothing saved, the -1 defaults are all-ones bit patterns that decode to NaN, so
            // the rebuilt location has NaN latitude, longitude, altitude and accuracy.
            long lat = preferences.getLong("loc_prov_last_loc_lat", -1L);
            long lon = preferences.getLong("loc_prov_last_loc_lon", -1L);
            long alt = preferences.getLong("loc_prov_last_loc_alt", -1L);
            int acc = preferences.getInt("loc_prov_last_loc_acc", -1);

            Location location = new Location("");
            location.setLatitude(Double.longBitsToDouble(lat));
            location.setLongitude(Double.longBitsToDouble(lon));
            location.setAltitude(Double.longBitsToDouble(alt));
            location.setAccuracy(Float.intBitsToFloat(acc));

            return location;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        connected = false;
    }

    @Override
    public void onConnectionSuspended(int i) {
        connected = false;
    }

    @Override
    public void onConnected(Bundle bundle) {
        connected = true;
    }
}
