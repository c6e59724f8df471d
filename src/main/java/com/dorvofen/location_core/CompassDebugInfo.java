/*
 * Carries one compass heading between components as a Parcelable: writeToParcel stores the heading
 * as a single double, and the Parcel constructor reads it back.
 */
package com.dorvofen.location_core;

import android.os.Parcel;
import android.os.Parcelable;

public class CompassDebugInfo implements Parcelable
{

    /**
     * Android calls this to rebuild instances from a Parcel; newArray only allocates, so every
     * slot starts null.
     */
    public static final Creator<CompassDebugInfo> CREATOR = new Creator<CompassDebugInfo>() {
        @Override
        public CompassDebugInfo createFromParcel(Parcel in) {
            return new CompassDebugInfo(in);
        }

        @Override
        public CompassDebugInfo[] newArray(int size) {
            return new CompassDebugInfo[size];
        }
    };

    private double heading;

    protected CompassDebugInfo(Parcel in) {
        heading = in.readDouble();
    }

    public double getHeading() {
        return heading;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(heading);
    }
}
