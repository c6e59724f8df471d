/*
 * Latitude/longitude value that can travel in a Parcel, with chained setters, value equality and
 * conversion to a Maps LatLng.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class LocationOptions implements Parcelable {
    /**
     * Parcelable factory that rebuilds instances through the Parcel constructor.
     */
    public static final Creator<LocationOptions> CREATOR = new Creator<LocationOptions>() {
        @Override
        public LocationOptions createFromParcel(Parcel in) {
            return new LocationOptions(in);
        }

        @Override
        public LocationOptions[] newArray(int size) {
            return new LocationOptions[size];
        }
    };

    double latitude;
    double longitude;

    public LocationOptions() {
    }

    /**
     * Reads latitude then longitude; this order must match writeToParcel.
     */
    protected LocationOptions(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Folds each double's 64 bits into 32 by XOR of the two halves, then combines the two
        // values with the usual 31 multiplier, matching equals.
        int result;
        long temp;
        temp = Double.doubleToLongBits(latitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationOptions that = (LocationOptions) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which agrees with
        // the doubleToLongBits hash.
        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (Double.compare(that.longitude, longitude) != 0) return false;

        return true;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public LocationOptions latitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public LocationOptions longitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
