// Stand-in for com.google.android.gms.maps.UiSettings (Google Play services Maps), written for this
// build. It keeps the settings the code makes; the map here shows no controls.
package com.google.android.gms.maps;

/** The map's on-screen controls. */
public final class UiSettings {

    private boolean indoorLevelPickerEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPickerEnabled = enabled;
    }

    public boolean isIndoorLevelPickerEnabled() {
        return indoorLevelPickerEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
