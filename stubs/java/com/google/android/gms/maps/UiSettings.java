// Stand-in for com.google.android.gms.maps.UiSettings (Google Play services Maps), written for this
// build. The map here shows no controls, so there is nothing to turn off.
package com.google.android.gms.maps;

/** The map's on-screen controls. */
public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
