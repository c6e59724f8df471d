/*
 * Describes one route step (its index, the building and floor it lies on, and its points) in a
 * form that can be built by constructor or chaining setters and sent through a Parcel. Route reads
 * buildingId and floorId from a step to register floor listeners and to decide visibility, and
 * RouteStep draws its points. Equality, hashing and parceling all cover the same four fields.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RouteStepOptions implements Parcelable {

    public static final Creator<RouteStepOptions> CREATOR = new Creator<RouteStepOptions>() {
        @Override
        public RouteStepOptions createFromParcel(Parcel in) {
            return new RouteStepOptions(in);
        }

        @Override
        public RouteStepOptions[] newArray(int size) {
            return new RouteStepOptions[size];
        }
    };

    long buildingId;
    long floorId;
    int index;
    final List<PointOptions> points = new ArrayList<>();

    public RouteStepOptions() {
    }

    /**
     * Copies the given points into this object's own list, so later changes to the argument list
     * do not affect this object, although the PointOptions objects themselves are shared.
     */
    public RouteStepOptions(int index, long buildingId, long floorId, List<PointOptions> points) {
        this.index = index;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.points.addAll(points);
    }

    /**
     * Reads index, buildingId, floorId, then points, the same order writeToParcel uses; swapping
     * the two longs in only one of the two methods would silently exchange building and floor.
     */
    protected RouteStepOptions(Parcel in) {
        index = in.readInt();
        buildingId = in.readLong();
        floorId = in.readLong();
        points.addAll(in.createTypedArrayList(PointOptions.CREATOR));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || RouteStepOptions.class != obj.getClass()) return false;

        RouteStepOptions options = (RouteStepOptions) obj;

        if (index != options.index) return false;
        if (buildingId != options.buildingId) return false;
        if (floorId != options.floorId) return false;
        return points != null ? points.equals(options.points) : options.points == null;

    }

    public RouteStepOptions floorId(long floorId) {
        this.floorId = floorId;
        return this;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public long getFloorId() {
        return floorId;
    }

    public int getIndex() {
        return index;
    }

    public List<PointOptions> getPoints() {
        return points;
    }

    @Override
    public int hashCode() {
        int result = index;
        result = 31 * result + (int) (buildingId ^ (buildingId >>> 32));
        result = 31 * result + (int) (floorId ^ (floorId >>> 32));
        result = 31 * result + (points != null ? points.hashCode() : 0);
        return result;
    }

    public RouteStepOptions index(int index) {
        this.index = index;
        return this;
    }

    /**
     * Appends to the existing points rather than replacing them.
     */
    public RouteStepOptions points(Collection<? extends PointOptions> points) {
        this.points.addAll(points);
        return this;
    }

    public RouteStepOptions setBuildingId(long buildingId) {
        this.buildingId = buildingId;
        return this;
    }

    @Override
    public String toString() {
        return "RouteStepOptions{" +
                "index=" + index +
                ", buildingId=" + buildingId +
                ", floorId=" + floorId +
                ", points=" + points +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeLong(buildingId);
        dest.writeLong(floorId);
        dest.writeTypedList(points);
    }
}
