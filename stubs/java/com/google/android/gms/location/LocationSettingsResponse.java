// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsResponse: the
// result of a settings check of the stand-in SettingsClient that passed.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
