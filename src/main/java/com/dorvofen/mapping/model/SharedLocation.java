/*
 * Holds one device's shared position (coordinates, building and floor, name, id, type, source,
 * confidence factor and a timestamp in seconds) and moves it between forms. It can be built
 * directly, from an InternalSharedLocation or from a Parcel, and written out to a Parcel or a
 * JSONObject. The Parcel constructor and writeToParcel must list the fields in the same order and
 * types, and CREATOR links the two for Android. The JSON form nests latitude and longitude under
 * "location" and uses the keys displayName and userType for the name and type fields.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SharedLocation represents a shared location data.
 */

public class SharedLocation implements Parcelable {

    private double latitude;
    private double longitude;
    private String deviceName;
    private long timestamp;
    private String deviceId;
    private long buildingId;
    private long floorId;
    /**
     * These defaults matter only for the protected no-argument constructor; both public field
     * constructors set the same values again explicitly.
     */
    private String source = "client";
    private double confidenceFactor = 0.5;
    private String deviceType = "";

    /**
     * Main constructor for SharedLocation
     *
     * @param deviceName Display name of the device
     * @param deviceType Type of the device
     * @param latitude   Latitude
     * @param longitude  Longitude
     * @param timestamp  Unix timestamp in seconds
     * @param deviceId   Device identifier
     * @param buildingId Building id that this location belongs to
     * @param floorId    Floor id that this location belongs to
     */
    public SharedLocation(String deviceName, String deviceType, double latitude, double longitude, long timestamp, String deviceId, long buildingId, long floorId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceName = deviceName;
        this.timestamp = timestamp;
        this.deviceId = deviceId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.source = "client";
        this.confidenceFactor = 0.5;
        this.deviceType = deviceType;
    }

    /**
     * Stamps the location with the current time in whole seconds; integer division drops the
     * milliseconds, so 12345 ms becomes 12.
     */
    public SharedLocation(String deviceName, String deviceType, String deviceId, double latitude, double longitude, long buildingId, long floorId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.timestamp = System.currentTimeMillis() / 1000;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.source = "client";
        this.confidenceFactor = 0.5;
        this.deviceType = deviceType;
    }

    /**
     * Leaves coordinates, ids and timestamp at zero and the name and id strings null, with source
     * and confidence at their field defaults.
     */
    protected SharedLocation() {
    }

    /**
     * Copies source, confidence and user type from the data, but sets the timestamp to the time of
     * this call.
     */
    public SharedLocation(InternalSharedLocation data) {
        InternalLocation loc = data.location;
        this.latitude = loc.latitude;
        this.longitude = loc.longitude;
        this.deviceName = data.displayName;
        this.deviceId = data.deviceId;
        this.timestamp = System.currentTimeMillis() / 1000;
        this.buildingId = data.buildingId;
        this.floorId = data.floorId;
        this.source = data.source;
        this.confidenceFactor = data.confidenceFactor;
        this.deviceType = data.userType;

    }

    /**
     * Reads exactly in the order writeToParcel writes; changing one without the other shifts every
     * later field into the wrong slot.
     */
    protected SharedLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        deviceName = in.readString();
        timestamp = in.readLong();
        deviceId = in.readString();
        buildingId = in.readLong();
        floorId = in.readLong();
        source = in.readString();
        confidenceFactor = in.readDouble();
        deviceType = in.readString();
    }

    public static final Creator<SharedLocation> CREATOR = new Creator<SharedLocation>() {
        @Override
        public SharedLocation createFromParcel(Parcel in) {
            return new SharedLocation(in);
        }

        @Override
        public SharedLocation[] newArray(int size) {
            return new SharedLocation[size];
        }
    };

    public long getBuildingId() {
        return buildingId;
    }

    public double getConfidenceFactor() {
        return confidenceFactor;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public long getFloorId() {
        return floorId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getSource() {
        return source;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(deviceName);
        dest.writeLong(timestamp);
        dest.writeString(deviceId);
        dest.writeLong(buildingId);
        dest.writeLong(floorId);
        dest.writeString(source);
        dest.writeDouble(confidenceFactor);
        dest.writeString(deviceType);
    }

    /**
     * Returns null if a put throws JSONException, which for these keys happens when latitude,
     * longitude or confidenceFactor is NaN or infinite; the timestamp is not included.
     */
    public JSONObject toJsonObject() {
        JSONObject data = new JSONObject();
        try {
            data.put("buildingId", buildingId);
            data.put("floorId", floorId);
            data.put("deviceId", deviceId);
            JSONObject loc = new JSONObject();
            loc.put("latitude", latitude);
            loc.put("longitude", longitude);
            data.put("location", loc);
            data.put("source", source);
            data.put("confidenceFactor", confidenceFactor);
            data.put("displayName", deviceName);
            data.put("userType", deviceType);
            return data;


        } catch (JSONException e) {
        }
        return null;
    }
}
