/*
 * Carries a rotation and four corner locations between Android components as a Parcelable. Callers
 * build it with the chained setters and read it through the getters. writeToParcel writes the
 * rotation, then the corners in the order top left, top right, bottom left, bottom right. The
 * Parcel constructor, reached through CREATOR, reads them back in that order. equals and hashCode
 * cover all five fields, so two instances with the same corners and rotation match in hash-based
 * collections.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The corners that place a floor's map on the earth. Top left, top right and bottom right line up
 * with the same corners of the floor's SVG view box.
 */
public class ReferencePointOptions implements Parcelable {
    public static final Creator<ReferencePointOptions> CREATOR = new Creator<ReferencePointOptions>() {
        @Override
        public ReferencePointOptions createFromParcel(Parcel in) {
            return new ReferencePointOptions(in);
        }

        @Override
        public ReferencePointOptions[] newArray(int size) {
            return new ReferencePointOptions[size];
        }
    };

    double rotation;
    LocationOptions topLeft;
    LocationOptions topRight;
    LocationOptions bottomLeft;
    LocationOptions bottomRight;

    public ReferencePointOptions() {
    }

    /**
     * Read order must match writeToParcel.
     */
    protected ReferencePointOptions(Parcel in) {
        rotation = in.readDouble();
        // readParcelable uses the LocationOptions class loader to resolve the recorded class, and
        // it gives back null for a corner that was written as null.
        topLeft = in.readParcelable(LocationOptions.class.getClassLoader());
        topRight = in.readParcelable(LocationOptions.class.getClassLoader());
        bottomLeft = in.readParcelable(LocationOptions.class.getClassLoader());
        bottomRight = in.readParcelable(LocationOptions.class.getClassLoader());
    }

    /**
     * Setters return this so calls can chain.
     */
    public ReferencePointOptions rotation(double rotation) {
        this.rotation = rotation;
        return this;
    }

    public ReferencePointOptions topLeft(LocationOptions topLeft) {
        this.topLeft = topLeft;
        return this;
    }

    public ReferencePointOptions topRight(LocationOptions topRight) {
        this.topRight = topRight;
        return this;
    }

    public ReferencePointOptions bottomLeft(LocationOptions bottomLeft) {
        this.bottomLeft = bottomLeft;
        return this;
    }

    public ReferencePointOptions bottomRight(LocationOptions bottomRight) {
        this.bottomRight = bottomRight;
        return this;
    }

    public double getRotation() {
        return rotation;
    }

    public LocationOptions getTopLeft() {
        return topLeft;
    }

    public LocationOptions getTopRight() {
        return topRight;
    }

    public LocationOptions getBottomLeft() {
        return bottomLeft;
    }

    public LocationOptions getBottomRight() {
        return bottomRight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor.
        dest.writeDouble(rotation);
        // writeParcelable records the class name before the corner's own fields. A null corner is
        // written as a null marker rather than skipped, so later positions stay aligned.
        dest.writeParcelable(topLeft, flags);
        dest.writeParcelable(topRight, flags);
        dest.writeParcelable(bottomLeft, flags);
        dest.writeParcelable(bottomRight, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // With this exact class check, a subclass instance never equals an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        ReferencePointOptions that = (ReferencePointOptions) o;

        // Double.compare makes NaN equal to itself and makes 0.0 differ from -0.0.
        if (Double.compare(that.rotation, rotation) != 0) return false;
        if (topLeft != null ? !topLeft.equals(that.topLeft) : that.topLeft != null) return false;
        if (topRight != null ? !topRight.equals(that.topRight) : that.topRight != null) return false;
        if (bottomLeft != null ? !bottomLeft.equals(that.bottomLeft) : that.bottomLeft != null)
            return false;
        return bottomRight != null ? bottomRight.equals(that.bottomRight) : that.bottomRight == null;
    }

    @Override
    public int hashCode() {
        // The rotation's raw bits are folded high half into low half. 0.0 hashes to 0, while -0.0
        // has bits 0x8000000000000000 and folds to 0x80000000, consistent with equals telling the
        // two apart.
        long temp = Double.doubleToLongBits(rotation);
        int result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + (topLeft != null ? topLeft.hashCode() : 0);
        result = 31 * result + (topRight != null ? topRight.hashCode() : 0);
        result = 31 * result + (bottomLeft != null ? bottomLeft.hashCode() : 0);
        result = 31 * result + (bottomRight != null ? bottomRight.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ReferencePointOptions{" +
                "rotation=" + rotation +
                ", topLeft=" + topLeft +
                ", topRight=" + topRight +
                ", bottomLeft=" + bottomLeft +
                ", bottomRight=" + bottomRight +
                '}';
    }
}
