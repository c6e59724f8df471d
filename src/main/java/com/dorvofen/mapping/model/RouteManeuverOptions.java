/*
 * Describes one maneuver of a route (index, floor, distance, turn and portal flags, bearing,
 * direction, points and landmark hints) as a chaining builder that can travel as a Parcel. Setters
 * return this, and the list setters append rather than replace. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, and equals and hashCode cover every field
 * except landmarks.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RouteManeuverOptions implements Parcelable {

    /**
     * Written to parcels by ordinal, so inserting or reordering constants changes how parcels
     * written earlier decode.
     */
    public enum Direction {STRAIGHT, LEFT, RIGHT, BEAR_LEFT, BEAR_RIGHT, FLOOR_CHANGE}

    public static final Creator<RouteManeuverOptions> CREATOR = new Creator<RouteManeuverOptions>() {
        @Override
        public RouteManeuverOptions createFromParcel(Parcel in) {
            return new RouteManeuverOptions(in);
        }

        @Override
        public RouteManeuverOptions[] newArray(int size) {
            return new RouteManeuverOptions[size];
        }
    };

    /**
     * Package-private, so classes in this package can set these fields without going through the
     * chaining setters.
     */
    int index;
    long floorId;
    double distance;
    boolean portalManeuver;
    boolean turnManeuver;
    float bearing;
    Direction direction;
    final List<PointOptions> points = new ArrayList<>();
    private List<LandmarkManeuverOptions> landmarks = new ArrayList<>();

    public RouteManeuverOptions() {
    }

    /**
     * Must mirror writeToParcel field for field: a boolean is true only when its byte is 1,
     * direction is looked up by ordinal (an out-of-range ordinal throws
     * ArrayIndexOutOfBoundsException), and both typed lists are appended to the freshly created
     * empty lists.
     */
    protected RouteManeuverOptions(Parcel in) {
        index = in.readInt();
        floorId = in.readLong();
        distance = in.readDouble();
        portalManeuver = in.readByte() == 1;
        turnManeuver = in.readByte() == 1;
        bearing = in.readFloat();
        direction = Direction.values()[in.readInt()];
        points.addAll(in.createTypedArrayList(PointOptions.CREATOR));
        landmarks.addAll(in.createTypedArrayList(LandmarkManeuverOptions.CREATOR));
    }

    public float bearing() {
        return bearing;
    }

    public RouteManeuverOptions bearing(float bearing) {
        this.bearing = bearing;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public RouteManeuverOptions direction(Direction direction) {
        this.direction = direction;
        return this;
    }

    public RouteManeuverOptions distance(double distance) {
        this.distance = distance;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || RouteManeuverOptions.class != obj.getClass()) return false;

        RouteManeuverOptions options = (RouteManeuverOptions) obj;

        if (index != options.index) return false;
        if (floorId != options.floorId) return false;
        if (Double.compare(options.distance, distance) != 0) return false;
        if (portalManeuver != options.portalManeuver) return false;
        if (turnManeuver != options.turnManeuver) return false;
        if (Float.compare(options.bearing, bearing) != 0) return false;
        if (direction != options.direction) return false;
        return points != null ? points.equals(options.points) : options.points == null;

    }

    public RouteManeuverOptions floorId(long floorId) {
        this.floorId = floorId;
        return this;
    }

    public Direction getDirection() {
        return direction;
    }

    public double getDistance() {
        return distance;
    }

    public long getFloorId() {
        return floorId;
    }

    public int getIndex() {
        return index;
    }

    public List<LandmarkManeuverOptions> getLandmarks() {
        return landmarks;
    }

    public List<PointOptions> getPoints() {
        return points;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = index;
        result = 31 * result + (int) (floorId ^ (floorId >>> 32));
        temp = Double.doubleToLongBits(distance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (portalManeuver ? 1 : 0);
        result = 31 * result + (turnManeuver ? 1 : 0);
        result = 31 * result + (bearing != +0.0f ? Float.floatToIntBits(bearing) : 0);
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        result = 31 * result + (points != null ? points.hashCode() : 0);
        return result;
    }

    public RouteManeuverOptions index(int index) {
        this.index = index;
        return this;
    }

    public boolean isPortalManeuver() {
        return portalManeuver;
    }

    public boolean isTurnManeuver() {
        return turnManeuver;
    }

    /**
     * Appends to the existing landmark list, so two calls keep both batches; a null argument
     * throws from addAll.
     */
    public RouteManeuverOptions landmarkManeuverOptions(List<LandmarkManeuverOptions> landmarks) {
        this.landmarks.addAll(landmarks);
        return this;
    }

    /**
     * Also appends; the list holds the same PointOptions references as the argument, not copies.
     */
    public RouteManeuverOptions points(Collection<? extends PointOptions> points) {
        this.points.addAll(points);
        return this;
    }

    public RouteManeuverOptions portalManeuver(boolean portalManeuver) {
        this.portalManeuver = portalManeuver;
        return this;
    }

    @Override
    public String toString() {
        return "RouteManeuverOptions{" +
                "index=" + index +
                ", distance=" + distance +
                ", portalManeuver=" + portalManeuver +
                ", turnManeuver=" + turnManeuver +
                ", bearing=" + bearing +
                ", direction=" + direction +
                ", points=" + points +
                ", landmarks=" + landmarks +
                '}';
    }

    public RouteManeuverOptions turnManeuver(boolean turnManeuver) {
        this.turnManeuver = turnManeuver;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeLong(floorId);
        dest.writeDouble(distance);
        dest.writeByte(portalManeuver ? (byte) 1 : 0);
        dest.writeByte(turnManeuver ? (byte) 1 : 0);
        dest.writeFloat(bearing);
        dest.writeInt(direction.ordinal());
        dest.writeTypedList(points);
        dest.writeTypedList(landmarks);
    }
}
