/*
 * Carries everything needed to build a Route (its id, start and end point ids, accessibility flag,
 * and the point, maneuver and step option lists) and lets it travel as a Parcel. Instances are
 * assembled through chaining setters, whose list variants append to final lists, and are then
 * handed to a Route constructor, which copies the scalars and builds one model object per list
 * element. Nested lists are written and read through each element type's own CREATOR, so a
 * RouteOptions parcel embeds the maneuver and step layouts.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RouteOptions implements Parcelable {

    public static final Creator<RouteOptions> CREATOR = new Creator<RouteOptions>() {
        @Override
        public RouteOptions createFromParcel(Parcel in) {
            return new RouteOptions(in);
        }

        @Override
        public RouteOptions[] newArray(int size) {
            return new RouteOptions[size];
        }
    };

    long id;
    long startPointId;
    long endPointId;
    boolean isAccessible;
    /**
     * The three lists are final and start empty, so their getters never return null and every
     * addition goes through addAll on these same instances.
     */
    final List<PointOptions> points = new ArrayList<>();
    final List<RouteManeuverOptions> maneuvers = new ArrayList<>();
    final List<RouteStepOptions> steps = new ArrayList<>();

    public RouteOptions() {
    }

    /**
     * Reads in the exact order writeToParcel writes: three longs, then one byte that means true
     * only when it is 1, then points, maneuvers and steps.
     */
    protected RouteOptions(Parcel in) {
        id = in.readLong();
        startPointId = in.readLong();
        endPointId = in.readLong();
        isAccessible = in.readByte() == 1;
        points.addAll(in.createTypedArrayList(PointOptions.CREATOR));
        maneuvers.addAll(in.createTypedArrayList(RouteManeuverOptions.CREATOR));
        steps.addAll(in.createTypedArrayList(RouteStepOptions.CREATOR));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public RouteOptions endPointId(long endPointId) {
        this.endPointId = endPointId;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || RouteOptions.class != obj.getClass()) return false;

        RouteOptions options = (RouteOptions) obj;

        if (id != options.id) return false;
        if (startPointId != options.startPointId) return false;
        if (endPointId != options.endPointId) return false;
        if (isAccessible != options.isAccessible) return false;
        if (!points.equals(options.points)) return false;
        if (!maneuvers.equals(options.maneuvers)) return false;
        return steps.equals(options.steps);

    }

    public long getEndPointId() {
        return endPointId;
    }

    public long getId() {
        return id;
    }

    public List<RouteManeuverOptions> getManeuvers() {
        return maneuvers;
    }

    public List<PointOptions> getPoints() {
        return points;
    }

    public long getStartPointId() {
        return startPointId;
    }

    public List<RouteStepOptions> getSteps() {
        return steps;
    }

    @Override
    public int hashCode() {
        int result;
        result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (startPointId ^ (startPointId >>> 32));
        result = 31 * result + (int) (endPointId ^ (endPointId >>> 32));
        result = 31 * result + (isAccessible ? 1 : 0);
        result = 31 * result + points.hashCode();
        result = 31 * result + maneuvers.hashCode();
        result = 31 * result + steps.hashCode();
        return result;
    }

    public RouteOptions id(long id) {
        this.id = id;
        return this;
    }

    public RouteOptions isAccessible(boolean isAccessible) {
        this.isAccessible = isAccessible;
        return this;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    /**
     * Appends, so calling maneuvers, points or steps twice keeps both lists in call order, which
     * is also the order in which Route builds its objects.
     */
    public RouteOptions maneuvers(List<RouteManeuverOptions> maneuvers) {
        this.maneuvers.addAll(maneuvers);
        return this;
    }

    public RouteOptions points(List<PointOptions> points) {
        this.points.addAll(points);
        return this;
    }

    public RouteOptions startPointId(long startPointId) {
        this.startPointId = startPointId;
        return this;
    }

    public RouteOptions steps(List<RouteStepOptions> steps) {
        this.steps.addAll(steps);
        return this;
    }

    @Override
    public String toString() {
        return "RouteOptions{" +
                "id=" + id +
                ", startPointId=" + startPointId +
                ", endPointId=" + endPointId +
                ", isAccessible=" + isAccessible +
                ", points=" + points +
                ", maneuvers=" + maneuvers +
                ", steps=" + steps +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(startPointId);
        dest.writeLong(endPointId);
        dest.writeByte(isAccessible ? (byte) 1 : 0);
        dest.writeTypedList(points);
        dest.writeTypedList(maneuvers);
        dest.writeTypedList(steps);
    }
}
