/*
 * Declares the asynchronous calls that send device, profile and geofence events to the server and
 * report results through ResultCallback. Every call except updateProfileAttributes delivers a
 * parsed SyncResponse; profile updates report only success or failure. addListener registers a
 * listener for sync replies in addition to the per-call callback.
 */
package app.engagement.network;

import android.location.Location;

import app.campaign.ResultCallback;
import app.engagement.network.response.SyncResponse;
import com.dorvofen.engagement.entities.ProfileAttribute;

import java.util.Collection;

public interface NetworkManager {

    void addListener(ResponseListener listener);
    void downloadPromotion(long id, ResultCallback<SyncResponse> callback);
    void updateProfileAttributes(ProfileAttribute profileAttribute, ResultCallback<Void> callback);
    void updateDeviceRegKey(String deviceRegistrationKey, ResultCallback<SyncResponse> callback);
    void sendGeofenceEntry(Collection<Long> entries, ResultCallback<SyncResponse> callback);
    /**
     * Takes an explicit location, where downloadGeofences uses the device's own.
     */
    void downloadGeofencesAt(boolean delta, Location location, ResultCallback<SyncResponse> callback);
    void downloadGeofences(boolean delta, ResultCallback<SyncResponse> callback);
    void registerDevice(String deviceRegistrationKey, ResultCallback<SyncResponse> callback);
    void sendGeofenceExit(Collection<Long> exits, ResultCallback<SyncResponse> callback);
}
