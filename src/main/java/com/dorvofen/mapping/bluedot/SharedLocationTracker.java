/*
 * Links device position updates to the device-location client. Once sharing starts, each location
 * update carrying a floor extra is POSTed, and retrieval polls other users' shared locations once
 * per second on a Timer. startRetrievingWhenReady lets a caller ask for polling before any floor
 * is known: the callback is parked in pendingCallback with waitingForFloor set until the listener
 * sees its first floor, which then starts polling. floorId, the user fields and the pending state
 * are plain fields written by the caller and read by the listener and the timer task.
 */
package com.dorvofen.mapping.bluedot;

import android.location.Location;
import android.os.Bundle;

import com.dorvofen.core.PwLog;
import com.dorvofen.mapping.model.Building;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Interceptor;

class SharedLocationTracker {
    private static final String logTag = "e";
    private final LocationManager locationManager;

    private Building building;
    private long floorId = -1; // -1 until a floor is known

    private String userId;
    private String userName;
    /**
     * Set by startRetrievingWhenReady and cleared by the first location update that carries a
     * floor, which then starts polling with pendingCallback.
     */
    private boolean waitingForFloor = false;

    private DeviceLocationClient deviceLocationClient;
    private Timer timer;
    private TimerTask locationTask;
    private SharedLocationCallback pendingCallback;

    // Listener for user location updates. When we receive one we POST it to the server, and start any pending
    // retrieval for the floor we're currently on
    private LocationManager.LocationListener locationListener = new LocationManager.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Updates without extras or without the floor key are skipped entirely: nothing is
            // shared and a pending retrieval stays waiting.
            if (location != null && location.getExtras() != null) {
                Bundle extras = location.getExtras();
                if (extras.containsKey("com.dorvofen.location.LocationExtras.FloorId")) {
                    long floorId = extras.getLong("com.dorvofen.location.LocationExtras.FloorId");
                    // The floor here comes from the update itself; the floorId field only changes
                    // when startRetrieving runs.
                    deviceLocationClient.shareLocation(building.getId(), floorId, userId, userName, location.getLatitude(), location.getLongitude());

                    if (waitingForFloor) {
                        waitingForFloor = false;
                        startRetrieving(floorId, pendingCallback);
                    }
                }
            }
        }
    };

    SharedLocationTracker(LocationManager locationManager, Interceptor interceptor, Building building) {
        this.locationManager = locationManager;
        this.building = building;
        deviceLocationClient = new DeviceLocationClient(interceptor);
    }

    void stopRetrieving() {
        PwLog.info(logTag, "Stop retrieving shared locations");

        if (locationTask != null) {
            locationTask.cancel();
        }

        if (timer != null) {
            timer.cancel();
        }
    }

    void startRetrieving(final long floorId, final SharedLocationCallback callback) {
        PwLog.info(logTag, "Start retrieving shared locations");

        this.floorId = floorId;

        // Cancelling the old timer first keeps only one polling loop alive when retrieval is
        // restarted, e.g. on a floor change; a cancelled Timer cannot be rescheduled, so a new one
        // is created below.
        if (timer != null) {
            timer.cancel();
        }

        locationTask = new TimerTask() {
            @Override
            public void run() {
                deviceLocationClient.getSharedLocations(building.getId(), String.valueOf(floorId), callback);
            }
        };

        timer = new Timer();
        // Fixed-rate scheduling with zero delay fires a GET immediately and then every 1000 ms,
        // sending the floor id as its decimal string.
        timer.scheduleAtFixedRate(locationTask, 0, 1000);
    }

    /**
     * If a floorId is already known, this method behaves exactly like startRetrieving. If the floorId is -1 this
     * method will wait until locationListener receives a floorId before starting retrieval. Until then, the callback is
     * stored and will be called with startRetrieving when the floorId is received.
     */
    void startRetrievingWhenReady(SharedLocationCallback callback) {
        // Because floorId starts at -1 and only startRetrieving sets it, this branch is taken
        // until retrieval has started at least once.
        if (floorId == -1) {
            pendingCallback = callback;
            waitingForFloor = true;
        } else {
            startRetrieving(floorId, callback);
        }
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    void startSharing(String userId, String userName) {
        // With no locationManager the call logs and returns, leaving the user fields unchanged and
        // no listener registered.
        if (locationManager == null) {
            PwLog.warnLog(logTag, "Can't share user location without locationManager");
            return;
        }

        PwLog.info(logTag, "Start sharing user location");
        // The listener reads these fields on every location update, so later setUserId or
        // setUserName calls change what subsequent POSTs send.
        this.userId = userId;
        this.userName = userName;
        locationManager.addLocationListener(locationListener);
    }

    void stopSharing() {
        if (locationManager == null) {
            PwLog.warnLog(logTag, "Can't stop sharing user location without locationManager");
            return;
        }

        PwLog.info(logTag, "Stop sharing user location");
        locationManager.removeLocationListener(locationListener);
    }

    void setUserName(String userName) {
        this.userName = userName;
    }
}
