/*
 * Parcelable snapshot of one location fix: a source label, latitude, longitude and timestamp,
 * written to a Parcel in that order and read back in the same order by the Parcel constructor.
 */
package com.dorvofen.location_core;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationDebugInfo implements Parcelable {

    public static final Creator<LocationDebugInfo> CREATOR = new Creator<LocationDebugInfo>() {
        @Override public LocationDebugInfo createFromParcel(Parcel in) {
            return new LocationDebugInfo(in);
        }

        @Override public LocationDebugInfo[] newArray(int size) {
            return new LocationDebugInfo[size];
        }
    };
    private String source;
    private double latitude;
    private double longitude;
    /**
     * Has no getter, so it is only carried through the Parcel.
     */
    private long timestamp;

    /**
     * Reads must follow writeToParcel's order exactly (string, double, double, long); swapping two
     * reads mixes up the values without any error.
     */
    protected LocationDebugInfo(Parcel in) {
        source = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        timestamp = in.readLong();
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(timestamp);
    }
}
