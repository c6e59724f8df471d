// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Play services Maps), written
// for this build: the real interface ships in one artifact with the map renderer, which can't run
// here.
package com.google.android.gms.maps;

/** Told once a map is ready to use. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
