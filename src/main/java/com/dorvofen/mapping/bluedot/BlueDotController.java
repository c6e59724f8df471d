package com.dorvofen.mapping.bluedot;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvofen.core.PwLog;
import com.dorvofen.location_core.LocationUpdateListener;
import com.dorvofen.location_core.PwLocationProvider;
import com.dorvofen.mapping.DrawableResources;
import com.dorvofen.mapping.DorvofenMap;
import com.dorvofen.mapping.model.Building;
import com.dorvofen.mapping.util.AnimatorPool;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Class responsible for drawing the location and accuracy circle over the map. It may start
 * requesting location updates from the location provider through {@link #startLocationUpdates()}. It will
 * stop {@link #stopLocationUpdates()}.
 */
class BlueDotController implements LocationUpdateListener, Building.OnFloorChangedListener {

    private static final String TAG = BlueDotController.class.getSimpleName();
    private final DorvofenMap map;
    private final Building building;
    private Location lastLocation;
    private Marker marker;
    private Circle accuracyCircle;
    private LocationManager.NewLocationListener newLocationListener;
    /**
     * Used for locating bluedot
     */
    private MarkerAnimator markerAnimator;

    private PwLocationProvider locationProvider;
    private BlueDotHost host;

    private boolean interpolate;

    //private variable for if calculating the blue dot is on
    private boolean enabled = false;

    /**
     * This flag affects the display only while pressureRegistered is also true.
     */
    private boolean inFloorTransition = false;
    private Deque<Float> pressureHistory = new ArrayDeque<>();

    private int trackingMode;


    private boolean pressureRegistered;

    private SensorManager sensorManager;
    private Sensor pressureSensor;
    /**
     * -1 means no floor is known yet. isOnSelectedFloor stays false while the selected floor is
     * -1.
     */
    private long currentFloorId = -1;
    private long averagerFloorId = -1;

    private List<LocationManager.LocationListener> locationListeners = new ArrayList<>();
    private boolean animateLocation = false;

    private long selectedFloorId = -1;
    private AnimatorPool animatorPool;
    private boolean markerStale = false;
    private boolean animating;
    private final SensorEventListener pressureListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            int sensorType = sensorEvent.sensor.getType();
            switch (sensorType) {
                case Sensor.TYPE_PRESSURE:
                    handlePressureValues(sensorEvent.values);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only pwMap and building are checked. A null provider makes start and stop skip listener
     * registration.
     */
    public BlueDotController(PwLocationProvider provider, @Nullable DorvofenMap pwMap, Building building) {
        animatorPool = AnimatorPool.getSharedInstance();
        if (pwMap == null) {
            throw new IllegalArgumentException("pwMap can not be null");
        }
        if (building == null) {
            throw new IllegalArgumentException("building can not be null");
        }
        this.locationProvider = provider;
        map = pwMap;
        this.building = building;
        sensorManager = (SensorManager) pwMap.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * saves & analyzes the pressure history to help normalize the location when transitioning between floors.
     * @param value the latest pressure reading
     */
    private void recordPressure(float value) {
        // The first 50 readings only fill the history and keep transition mode off. After that
        // each reading is compared with the one 49 places older, which spans about 1.6 s at the
        // requested 30 Hz.
        if (pressureHistory.size() < 50) {
            pressureHistory.addFirst(value);
            inFloorTransition = false;
            return;
        }
        pressureHistory.removeLast();
        pressureHistory.addFirst(value);
        // After removeLast and addFirst the size is back to 50, so index 49 holds the oldest
        // reading.
        Object[] history = pressureHistory.toArray();
        float lastValue = (float) history[49];
        float diff = Math.abs(value - lastValue);

        PwLog.verbose(TAG, "Pressure -- Current: " + value
                + "\t\tLast: " + lastValue
                + "\t\tDiff: " + diff
                + "\t\tTransition Mode: " + inFloorTransition);

        // Hysteresis: transition mode is entered above 0.1 and left below 0.03. A difference in
        // between, such as 0.05, keeps the current mode.
        double entryThreshold = 0.1;
        double exitThreshold = 0.03;

        if (!inFloorTransition) {
            if (diff > entryThreshold) {
                PwLog.verbose(TAG, "Entry threshold met -- entering floor transition mode");
                inFloorTransition = true;
            }
        } else {
            if (diff < exitThreshold) {
                PwLog.verbose(TAG, "Exit threshold met -- exiting floor transition mode");
                inFloorTransition = false;
            }
        }
    }

    private void handlePressureValues(float[] values) {
        if (values == null) {
            return;
        }

        float[] sensorValues = values.clone();

        if (sensorValues.length >= 1) {
            recordPressure(sensorValues[0]);
        }
    }


    private void updateLocationDisplay(LatLng latLng, float accuracy) {

        // Tracking modes 3 and 1 move the camera along with the location
        if (getTrackingMode() == 3 || getTrackingMode() == 1) {
            animatorPool.animateCamera("location", map.getMap(),
                    new CameraPosition.Builder(map.getMap().getCameraPosition())
                            .target(latLng)
                            .build());
        }

        if (getMarker() == null) {
            addMarker(latLng);
        } else {
            final Marker marker = getMarker();
            marker.setAlpha(pressureRegistered && inFloorTransition ? 0f : 1f);
            marker.setPosition(latLng);
        }

        // A negative accuracy still moves the marker but neither creates nor moves the circle.
        if (accuracy < 0) {
            return;
        }

        if (getAccuracyCircle() == null) {
            addAccuracyCircle(latLng, accuracy);
        } else {
            if (pressureRegistered && inFloorTransition) {
                return; // Don't update accuracy circle during floor transitions if pressure sensor is active
            }
            getAccuracyCircle().setCenter(latLng);
            getAccuracyCircle().setRadius(accuracy);
        }
    }

    /**
     * Stops pressure sensor updates if they are currently running.
     */
    private void unregisterPressure() {
        PwLog.info(TAG, "@removePressureUpdates");
        if (sensorManager != null && pressureSensor != null) {
            sensorManager.unregisterListener(pressureListener, pressureSensor);
        }
        // State is reset so that re-enabling needs 50 fresh readings before any transition can be
        // detected.
        pressureRegistered = false;
        inFloorTransition = false;
        pressureHistory.clear();
    }

    /**
     * Starts pressure sensor updates
     */
    private void registerPressure() {
        PwLog.info(TAG, "@requestPressureUpdates");
        // While host is null no sensor is registered and pressureRegistered stays false, so floor
        // transitions never change the display.
        if (host == null) {
            return;
        }
        pressureRegistered = true;
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // Set polling rate to 30Hz
        sensorManager.registerListener(pressureListener, pressureSensor, 1000000 / 30);
    }


    protected BitmapDescriptor createMarkerIcon(@DrawableRes int markerIconResource) {
        return BitmapDescriptorFactory.fromResource(markerIconResource);
    }

    protected LocationAverager getAverager() {
        return LocationAverager.getInstance();
    }

    /**
     * The whole body is wrapped, so a failing update is logged and never thrown back to the
     * provider.
     */
    protected void updateLocation(Location loc) {
        if (loc == null) {
            return;
        }
        try {
            String providerString = LocationExtras.getProvider(loc);
            if (providerString == null) {
                providerString = "unknown";
            }
            long reportedFloor = LocationExtras.getFloorId(loc);
            PwLog.info(TAG, "reportedFloorId = " + reportedFloor);
            PwLog.info(TAG, "mCurrentFloorId = " + currentFloorId);
            //Clear averager when a floor change occurs
            if (reportedFloor != averagerFloorId && reportedFloor != -1 && !providerString.equalsIgnoreCase("Fused")) {
                // The averager is cleared before smoothing, so positions from two floors are not
                // averaged together. A floor of -1 never clears it, and neither does the provider
                // named "Fused" in any letter case.
                getAverager().clear();
            }
            averagerFloorId = reportedFloor;

            if (this.interpolate) {
                loc = getAverager().smooth(loc);
            }
            //If the location is same as previous location then no need to update
            if (loc.equals(this.lastLocation)) return;

            this.lastLocation = loc;
            // Listeners receive lastLocation itself. The animator later overwrites its latitude
            // and longitude, so a listener that keeps the object sees them
            // change.
            if (newLocationListener != null) newLocationListener.onNewLocation(lastLocation);
            //need to return the interpolated location
            for (LocationManager.LocationListener l : locationListeners) {
                l.onLocationChanged(this.lastLocation);
            }

            //If location animations are turned on, animate the bluedot
            if (animateLocation) {
                // Only with animateLocation on does this method move the map, follow floor changes
                // or update currentFloorId. Otherwise only listeners are notified.
                LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                //create the animator if its not there

                if (markerAnimator == null) {
                    markerAnimator = new MarkerAnimator();
                } else {
                    //if the floor has changed and this is a pwlocation, reset the animation because the coords are in different spaces
                    if (currentFloorId != reportedFloor && reportedFloor != -1 && !providerString.equalsIgnoreCase("Fused")) {
                        // Clearing startPosition makes the next animateTo place the marker
                        // directly instead of sliding it between coordinates of different floors.
                        markerAnimator.startPosition = null;
                    }
                }
                //handle bluedot behavior from floor changes here
                if (currentFloorId != reportedFloor) {
                    //we are on a new floor, go ahead and show it
                    building.selectFloorById(reportedFloor);
                    // currentFloorId follows whatever floor is reported, including -1.
                    currentFloorId = reportedFloor;
                    if (getMarker() != null) {
                        getMarker().setVisible(isOnSelectedFloor());
                        getAccuracyCircle().setVisible(isOnSelectedFloor());
                    }
                }

                if (isOnSelectedFloor()) {
                    // Off the selected floor the marker position is left unchanged.
                    markerAnimator.animateTo(latLng, lastLocation.getAccuracy());
                }
            }

        }catch (Exception e){
            PwLog.warn(TAG, "Error occurs in updateLocation: "+e.getMessage(), e);
        }
    }

    /**
     * The marker is created only once. A new one appears only after the stale path in
     * stopLocationUpdates clears the reference.
     */
    protected void addMarker(LatLng latLng) {
        if (marker != null) {
            return;
        }
        marker = map.getMap().addMarker(new MarkerOptions()
                .icon(createMarkerIcon(DrawableResources.mapping_my_location_blue_dot))
                .anchor(0.5f, 0.5f)
                .position(latLng)
                .zIndex(100f)
                .visible(isOnSelectedFloor())
        );
    }

    protected void addAccuracyCircle(LatLng latLng, float accuracy) {
        if (accuracyCircle != null) {
            return;
        }

        GoogleMap map = this.map.getMap();
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng);
        circleOptions.radius(accuracy);
        // Alpha 51 of 255 is about 20% opacity, with the same RGB as the color below.
        circleOptions.fillColor(Color.argb(51, 149, 190, 228));
        circleOptions.strokeWidth((float) 2);
        circleOptions.strokeColor(Color.rgb(149, 190, 228));
        circleOptions.visible(isOnSelectedFloor());
        accuracyCircle = map.addCircle(circleOptions);
    }


    public void addLocationListener(@NonNull LocationManager.LocationListener listener) {
        locationListeners.add(listener);
    }

    void setNewLocationListener(@NonNull LocationManager.NewLocationListener listener) {
        this.newLocationListener = listener;
    }

    public void setInterpolationEnabled(boolean interpolate) {
        this.interpolate = interpolate;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Sets the tracking mode for BlueDot.
     *
     * @param mode the tracking mode
     */
    public void setTrackingMode(int mode) {
        // Before any animated fix currentFloorId is -1, and that is the floor that gets selected.
        trackingMode = mode;
        // In tracking modes 1 and 3, if the current floor isn't visible,
        // set the visible floor to the device's current floor.
        if ((trackingMode == 1
                || trackingMode == 3)
                && !isOnSelectedFloor()) {
            building.selectFloorById(currentFloorId);
        }
    }

    /**
     * Removes that listener.
     *
     * @param listener LocationListener to remove
     */
    public void removeLocationListener(@NonNull LocationManager.LocationListener listener) {
        locationListeners.remove(listener);
    }

    /**
     * Controls blue dot animation
     *
     * @param animate - If set to true the blue dot will move along the tracked location with
     *                linear interpolation when animating, false if it will not
     */
    public void setAnimateLocation(boolean animate) {
        animateLocation = animate;
    }

    protected Circle getAccuracyCircle() {
        return accuracyCircle;
    }

    void setEnabled(boolean newEnabled) {
        // Repeating the current value does nothing, so the sensor is never registered twice.
        if (enabled == newEnabled) {
            return;
        }
        enabled = newEnabled;
        if (enabled) {
            registerPressure();
        } else {
            unregisterPressure();
        }
    }

    protected Marker getMarker() {
        return marker;
    }

    /**
     * Shows or hides the marker and accuracy circle.
     *
     * @param shouldShow whether the marker and accuracy circle should be visible
     */
    public void toggleVisibility(boolean shouldShow) {
        if (getMarker() != null) {
            PwLog.verbose(TAG,shouldShow
                    ? "Show MyLocation marker in toggleVisibility"
                    : "Hide MyLocation marker in toggleVisibility");

            getMarker().setVisible(shouldShow && isOnSelectedFloor());
            getAccuracyCircle().setVisible(shouldShow && isOnSelectedFloor());
        }
    }

    /**
     * @return the current tracking mode
     */
    public int getTrackingMode() {
        return trackingMode;
    }

    /**
     * Returns if the Blue Dot is animating as it calculates
     *
     * @return true or false
     */
    public boolean isAnimateLocation() {
        return animateLocation;
    }


    /**
     * Checks that the cached location is on the same floor as the shown floor.
     *
     * @return whether or not the marker is on the same floor as the shown floor
     */
    public boolean isOnSelectedFloor() {
        // Both floors at -1 count as not on the selected floor.
        return (currentFloorId == selectedFloorId) && selectedFloorId != -1;
    }

    /**
     * Checks if the latest location coordinates are inside of the displayed building
     * or not.
     *
     * @return if the blue dot is within the building's borders
     */
    public boolean isInsideBuilding() {

        if (lastLocation != null) {
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            return map.getMap().getProjection().getVisibleRegion().latLngBounds.contains(latLng);
        } else {
            return false;
        }

    }

    /**
     * locations are animating
     *
     * @return true if the markers are animating their updates to the map
     */
    public boolean isAnimating() {
        return animating;
    }

    void markStale() {
        markerStale = true;
    }

    /**
     * Stops location updates from being sent to listeners or the map
     */
    public void stopLocationUpdates() {
        if (locationProvider != null) {
            locationProvider.removeLocationListener(this);
        }
        if (markerAnimator != null) {
            markerAnimator.stop();
        }
        // The stale flag is acted on only inside this branch. It stays set until a stop call where
        // this check passes.
        if (getMarker() != null && getMarker().isVisible()) {
            getMarker().setVisible(false);
            //if our cached marker is stale terminate it
            if (markerStale) {
                PwLog.info(TAG, "Removing cached bluedot due to building reload");
                // Only the reference is dropped. The next display update creates a fresh marker
                // through addMarker.
                marker = null;
                markerStale = false;
            }
        }
        if (getAccuracyCircle() != null && getAccuracyCircle().isVisible()) {
            getAccuracyCircle().setVisible(false);
        }
    }

    /**
     * Starts location updates from being sent to listeners or the map
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        if (locationProvider != null) {
            locationProvider.addLocationListener(this);
        }
        // A SecurityException is only printed, so starting continues without location permission.
        try { map.getMap().setMyLocationEnabled(false);}catch(SecurityException e){e.printStackTrace();}
    }

    @Override
    public void onFloorChanged(@NonNull Building building, long id) {
        // selectedFloorId is the floor shown on the map, while currentFloorId is the floor the
        // device is reported on.
        PwLog.info(TAG, "changing floor from : " + selectedFloorId + " to: " + id);
        // Update local floor positions.

        this.selectedFloorId = id;
        if (marker != null) {
            marker.setVisible(isOnSelectedFloor());
            accuracyCircle.setVisible(isOnSelectedFloor());
        }

    }

    @Override
    public void onLocationChanged(Location location){
        // Null locations are ignored here and again in updateLocation.
        if(null != location){
            updateLocation(location);
        }
    }

    //These have to be here to override from the LocationUpdateListener
    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    // Pressure updates are only requested when a host is set
    public interface BlueDotHost {

    }

    /**
     * Runnable that animates the marker position, rescheduling itself about every 50ms.
     */
    private final class MarkerAnimator implements Runnable {

        /**
         * The no-argument Handler binds to the Looper of the creating thread, so the animator must
         * be created on a thread that has one.
         */
        private final Interpolator interpolator = new LinearInterpolator();
        private final Handler handler = new Handler();
        private long startTimeMillis = SystemClock.uptimeMillis();
        private AsyncTask<Void, Void, Double> animationTask;
        private LatLng startPosition = null;
        private LatLng endPosition = null;
        private LatLng currentPosition = null;
        LatLng interpolatedPosition;
        private LatLng lastTarget;
        private float accuracy;

        /**
         * Stop the marker from further position updates.
         */
        public void stop() {
            try {
                handler.removeCallbacks(this);
                animating = false;
                if (animationTask != null && animationTask.getStatus() == AsyncTask.Status.RUNNING) {
                    animationTask.cancel(true);
                }
            }
            catch (Exception e){
                PwLog.warn(TAG, "Error in stop", e);
            }
        }

        /**
         * Starts animating the marker towards a new destination.
         *
         * @param latLng New destination coordinate
         * @param acc    Accuracy of the new location
         */
        public void animateTo(LatLng latLng, float acc) {
            // Don't run if the same position is being animated to.
            if (latLng == null || (latLng.equals(currentPosition))) {
                // The check is against currentPosition, the last drawn point, not the last
                // requested target.
                return;
            }
            accuracy = acc;
            // Clear any pending callbacks that might currently be processing.
            handler.removeCallbacks(this);
            startTimeMillis = SystemClock.uptimeMillis();
            // Cancel the current task.
            if (animationTask != null) {
                animationTask.cancel(true);
            }

            handler.removeCallbacks(this);
            // The first target, or the first after a floor reset, is drawn at once without
            // animating.
            if (startPosition == null) {
                startPosition = latLng;
                animating = false;
                currentPosition = latLng;
                endPosition = latLng;
                updateLocationDisplay(latLng, acc);
            } else {
                // The slide continues from wherever the marker currently is, so an interrupted
                // animation does not jump.
                startPosition = currentPosition;
                lastTarget = latLng;
                endPosition = latLng;
                handler.post(this);
            }
        }

        /**
         * Animates the marker between the starting point to the
         * ending point using linear interpolation.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void run() {
            // Each frame runs as a new AsyncTask on the shared thread pool, posted through the
            // handler.
            animationTask = new InterpolationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * An async task to execute the different value updates intended to run in the background.
         */
        @SuppressLint("StaticFieldLeak")
        private final class InterpolationTask extends AsyncTask<Void, Void, Double> {

            long startedAt;
            LatLng position;

            @Override
            protected Double doInBackground(Void... params) {

                if (startPosition == null || endPosition == null) {
                    return null;
                }
                // The factor is the elapsed time over 1000 ms, clamped to [0, 1]. For example, 250
                // ms into a move from latitude 10 to 12 gives 10.5. Without interpolation the
                // factor is 1 and the marker goes straight to the end.
                double factor;
                if (interpolate) {
                    long elapsed = SystemClock.uptimeMillis() - startTimeMillis;
                    // Start animator from 0 up to 1 over 1000ms interval.
                    float t = Math.max(0, elapsed / 1000f);
                    // Interpolate the position of the marker based on the elapsed time and duration.
                    factor = interpolator.getInterpolation(Math.min(t, 1));
                    interpolatedPosition = position =
                            new LatLng(startPosition.latitude + (endPosition.latitude - startPosition.latitude) * factor,
                                    startPosition.longitude + (endPosition.longitude - startPosition.longitude) * factor);
                } else {
                    factor = 1;
                    interpolatedPosition = position = endPosition;
                }
                return factor;
            }

            @Override
            protected void onPreExecute() {
                // Marks the start of the frame so its processing time can be taken out of the next
                // delay.
                startedAt = System.currentTimeMillis();
            }

            @Override
            protected void onPostExecute(Double factor) {
                try {
                    if (position != null) {
                        currentPosition = position;
                        if (lastLocation != null) {
                            lastLocation.setLatitude(position.latitude);
                            lastLocation.setLongitude(position.longitude);
                        }
                    }
                    if (lastTarget == null) {
                        //stop animating if we currently are
                        if (isAnimating()) {
                            animating = false;
                            updateLocationDisplay(currentPosition, accuracy);
                            handler.removeCallbacks(MarkerAnimator.this);
                            cancel(true);
                            return;
                        }
                    } else if (!isAnimating()) {
                        //if not, start the animating process
                        animating = true;
                    }
                    updateLocationDisplay(currentPosition, accuracy);
                    // Frames repeat until the factor reaches 1, about one second after animateTo.
                    if (factor < 1) {
                        // We're not done interpolating so reschedule the update.
                        long drawTime = (long) (1000d / 20);
                        long processingTime = System.currentTimeMillis() - startedAt;
                        // The frame budget is 50 ms. For example, 12 ms of work gives a 38 ms
                        // delay, and work over budget gives 0.
                        long delayTime = drawTime - processingTime;
                        if (delayTime < 0) {
                            delayTime = 0;
                        }
                        handler.postDelayed(MarkerAnimator.this, delayTime);
                    } else {
                        lastTarget = null;
                        animating = false;
                    }
                } catch (Exception e) {
                    PwLog.warn(TAG, "Error in onPostExecute", e);
                }
            }
        }
    }
}
