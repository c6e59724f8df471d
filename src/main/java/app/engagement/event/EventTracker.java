/*
 * Contract for reporting engagement events to the server: geofence entry, exit and download;
 * campaign app launch and message receipt; device registration; and profile attribute updates.
 * Methods that take a Context let the caller choose which context sends the event.
 */
package app.engagement.event;

import android.content.Context;

import app.engagement.network.response.SyncResponse;

import com.dorvofen.engagement.entities.ProfileAttribute;

import java.util.List;

public interface EventTracker {

    void sendGeofenceEntryResponse(Context context, long geoId, SyncResponse syncResponse);

    void downloadGeofences(Context context, SyncResponse syncResponse);

    void sendGeofenceEntry(Context context, List<Long> newIds, List<Long> inSideGeofenceIds);

    void sendAppLaunched(Long campaignId, String campaignType);

    void registerDevice(String deviceRegKey, SyncResponse syncResponse);

    void sendProfileAttributes(String deviceRegKey, ProfileAttribute profileAttribute);

    void sendGeofenceExit(Context context, List<Long> exitingIds, List<Long> insideGeofenceIds);

    void sendMessageReceived(Long campaignId, String campaignType);

}
