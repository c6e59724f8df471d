package com.dorvofen.mapping.bluedot;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvofen.core.PwLog;
import com.dorvofen.location_core.PwLocationProvider;
import com.dorvofen.mapping.DorvofenMap;
import com.dorvofen.mapping.model.Building;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Facade over one BlueDotController and one SharedLocationTracker. It is itself a floor listener
 * and passes floor changes on to the listeners registered here.
 */
public class LocationManager implements Building.OnFloorChangedListener {

    private static final String TAG = LocationManager.class.getSimpleName();
    private BlueDotController bluedot;
    private PwLocationProvider provider;
    private SharedLocationTracker sharer;
    /**
     * Plain ArrayList. The same listener can be added twice and is then notified twice, and remove
     * drops only one occurrence.
     */
    private List<Building.OnFloorChangedListener> floorListeners = new ArrayList<>();


    /**
     * Package-private, so instances come from Builder. The two flags are applied to the controller
     * before the tracker is created.
     */
    LocationManager(PwLocationProvider provider,
                    Interceptor sharedLocationInterceptor,
                    DorvofenMap pwMap,
                    Building building,
                    boolean animateLocation, boolean interpolateLocation
                    ) {
        this.provider = provider;
        bluedot = new BlueDotController(provider, pwMap, building);
        bluedot.setAnimateLocation(animateLocation);
        bluedot.setInterpolationEnabled(interpolateLocation);
        sharer = new SharedLocationTracker(this, sharedLocationInterceptor, building);
    }

    /**
     *
     * @return The time as reported by the wrapped PwLocationProvider.
     */

    public long getLocationTime() {
        return provider.getTimestamp();
    }
    /**
     * Sets the tracking mode for BlueDot.
     *
     * @param mode the tracking mode
     */
    public void setTrackingMode(int mode) {
        bluedot.setTrackingMode(mode);
    }

    /**
     * starts retrieving shared location data from the API on the specified interval
     */
    public void startRetrieving(long secondsInterval, @NonNull SharedLocationCallback callback) {
        sharer.startRetrieving(secondsInterval, callback);
    }

    /**
     * Set a LocationListener that is called whenever an updated location is calculated
     *
     * @param listener Listener to set
     */
    public void addLocationListener(@NonNull LocationListener listener) {
        bluedot.addLocationListener(listener);
    }

    /**
     * Sets a NewLocation listener
     * @param listener Listener to set
     */
    public void setNewLocationListener(@NonNull NewLocationListener listener) {
        bluedot.setNewLocationListener(listener);
    }

    /**
     * Asynchronously request the list of shared locations.
     *
     * @param sharedLocationCallback Callback to retrieve the shared locations
     */
    public void requestSharedLocations(@NonNull SharedLocationCallback sharedLocationCallback) {
        sharer.startRetrievingWhenReady(sharedLocationCallback);
    }

    /**
     * Sets a floor changed listener to listen to floor changes from the SDK
     */
    public void addFloorChangedListener(@NonNull Building.OnFloorChangedListener floorChangedListener){
        floorListeners.add(floorChangedListener);
    }

    /**
     * Begins sharing as {@code userId}
     *
     * @param userId The unique identifier for the shared user.
     */
    public void startSharing(@NonNull String userId) {
        sharer.setUserId(userId);
    }

    /**
     * Begins sharing this userId and name to the API
     */
    public void startSharingTo(@NonNull String userId, @NonNull String userName) {
        sharer.startSharing(userId, userName);
    }

    /**
     * Enables or disables floor transition detection through the pressure sensor.
     */
    public void setLocationTracking(boolean isTrackingLocation) {
        bluedot.setEnabled(isTrackingLocation);
    }

    /**
     * Gets the last updated location
     *
     * @return Last updated location
     */
    @Nullable
    public Location getLastLocation() {
        return bluedot.getLastLocation();
    }

    /**
     * Removes the listener specified from the listener list
     *
     * @param listener Listener to remove
     */
    public void removeLocationListener(@NonNull LocationListener listener) {
        bluedot.removeLocationListener(listener);
    }

    /**
     * Removes a floor changed listener from the SDK
     */
    public void removeFloorChangedListener(@NonNull Building.OnFloorChangedListener floorListener){
        floorListeners.remove(floorListener);
    }

    /**
     * Stops sharing this user identifier
     *
     * @param userId the same identifier number used in {@link #startSharing(String)}
     */
    public void stopSharing(@NonNull String userId) {
        sharer.setUserName(userId);
    }

    /**
     * @return The current tracking mode
     */
    public int getTrackingMode(){
        // 0 is also what the controller reports before any mode is set, because its int field
        // starts at 0.
        return bluedot != null ? bluedot.getTrackingMode() : 0;
    }

    /**
     * Tells you if the blue dot is being displayed over the floor currently being shown.
     *
     * @return True if its on the same floor as what the user is looking for, false if it is not
     */
    public boolean isOnCurrentFloor() {
        return bluedot != null && bluedot.isOnSelectedFloor();
    }

    /**
     * tells you if the blue dot is inside the building that we are currently showing
     * @return true if we think its inside, false if its not
     */
    public boolean isInsideBuilding() {
        return bluedot != null && bluedot.isInsideBuilding();
    }

    /**
     * @return If the display of the Bluedot is animating as it calculates
     */
    public boolean isAnimatingLocation() {
        return bluedot.isAnimateLocation();
    }
    /**
     * removes the previous blue dot, you'd call this if you want the dot to be created again (like a reload of the building)
     */
    public void invalidateMarker() {
        if (bluedot != null) {
            // This only sets a flag. The marker reference is dropped later, inside
            // stopLocationUpdates.
            bluedot.markStale();
        }
    }

    /**
     * Starts retrieving locations from the provider. These locations will be averaged if you
     * set the interpolateLocation setting to true. This will not only update the markers on the map,
     * but also notify you of new locations.
     */
    public void startLocationUpdates() {
        if (bluedot != null) {
            bluedot.startLocationUpdates();
            // Before the first displayed fix no marker exists, so this has no effect. Afterwards
            // it shows the marker only when the device floor is the selected floor.
            bluedot.toggleVisibility(true);
        }
    }

    /**
     * Stops the bluedot from updating, you can call the start command again at any time to reset it.
     */
    public void stopLocationUpdates() {
        if (bluedot != null) {
            // The marker is hidden but kept for the next start, unless invalidateMarker was called
            // first.
            bluedot.stopLocationUpdates();
        }
    }

    /**
     * resumes sharing location data
     */
    public void resumeSharing() {
        sharer.stopRetrieving();
    }

    /**
     * Stops the retrieval and sharing of other people's locations temporarily
     */
    public void pauseSharing() {
        sharer.stopSharing();
    }

    @Override
    public void onFloorChanged(@NonNull Building building, long id) {
        PwLog.info(TAG, "Floor changed to " + id + " for Building: " + building.getName());
        // The controller is updated before the outside listeners run. A listener that calls
        // isOnCurrentFloor therefore already sees the new selected floor.
        bluedot.onFloorChanged(building, id);
        //tell the SDK floor changed
        for(Building.OnFloorChangedListener floorListener : floorListeners){
            // Null entries are skipped because @NonNull on addFloorChangedListener is not
            // enforced.
            if(null != floorListener) {
                floorListener.onFloorChanged(building, id);
            }
        }
    }

    public interface LocationListener {
        void onLocationChanged(@NonNull Location location);
    }

    /**
     * Used to notify you when a new location is delivered by the provider.
     */
    public interface NewLocationListener {
        void onNewLocation(@NonNull Location location);
    }

    /**
     * Builder for instantiating a {@link LocationManager}
     */
    public static final class Builder {
        /**
         * Causes the blue dot to animate while the location is calculated
         */
        boolean animateLocation = false;
        /**
         * Does input smoothing for location updates, eliminating spikes.
         */
        boolean interpolateLocation = false;

        /**
         *
         * @param animate - turns the blue dot animation on or off
         */
        @NonNull
        public Builder setAnimateLocation(boolean animate){
            animateLocation = animate;
            return this;
        }

        @NonNull
        public Builder setInterpolateLocation(boolean interpolate){
            this.interpolateLocation = interpolate;
            return this;
        }

        public LocationManager build(PwLocationProvider provider,
                                     Interceptor sharedLocationInterceptor,
                                     DorvofenMap pwMap,
                                     Building building){
            // Flags default to false. Each call builds a new manager from the current flag values,
            // so the builder can be reused.
            return new LocationManager(provider, sharedLocationInterceptor, pwMap,
                    building, animateLocation, interpolateLocation);
        }
    }

}
