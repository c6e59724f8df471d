/*
 * Holds one edge of a navigation network between two point ids, together with its length and its
 * record fields. A segment can be built from raw ids and a known distance, or from two network
 * points whose locations give the distance. The equals and hashCode methods compare every field,
 * so two segments match only when all ids, flags, timestamps and the distance agree.
 */
package com.dorvofen.mapping.manager;

/**
 * A segment between two network points
 */
class NetworkSegment {
    long startPointId;
    long endPointId;
    long id;
    long floorId;
    String createdAt;
    String updatedAt;
    boolean isActive;
    boolean isPortal;
    long externalId;
    float distance;

    /**
     * Only the two endpoint ids and the distance are set here; id, floorId and externalId stay 0,
     * both flags stay false, and both timestamps stay null.
     */
    public NetworkSegment(long fromPointId, long toPointId, float distance) {

        this.startPointId = fromPointId;
        this.endPointId = toPointId;
        this.distance = distance;
    }

    /**
     * The distance comes from Utils.distanceBetween over the two points' latitude and longitude,
     * so both points and their location fields must be present.
     */
    public NetworkSegment(NetworkPoint from, NetworkPoint to) {

        this.startPointId = from.id;
        this.endPointId = to.id;
        this.distance = Utils.distanceBetween(from.location.latitude, from.location.longitude, to.location.latitude, to.location.longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NetworkSegment)) {
            return false;
        }

        NetworkSegment segment = (NetworkSegment) o;

        if (id != segment.id) {
            return false;
        }
        if (startPointId != segment.startPointId) {
            return false;
        }
        if (endPointId != segment.endPointId) {
            return false;
        }
        if (floorId != segment.floorId) {
            return false;
        }
        if (isActive != segment.isActive) {
            return false;
        }
        if (isPortal != segment.isPortal) {
            return false;
        }
        if (externalId != segment.externalId) {
            return false;
        }
        // Float.compare treats 0.0f and -0.0f as different and NaN as equal to itself, unlike ==.
        if (Float.compare(segment.distance, distance) != 0) {
            return false;
        }
        if (!createdAt.equals(segment.createdAt)) {
            return false;
        }
        return updatedAt.equals(segment.updatedAt);

    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR-ing its high and low halves; for example, id
        // 0x100000001 gives 0x100000000, which casts to 0.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (startPointId ^ (startPointId >>> 32));
        result = 31 * result + (int) (endPointId ^ (endPointId >>> 32));
        result = 31 * result + (int) (floorId ^ (floorId >>> 32));
        result = 31 * result + createdAt.hashCode();
        result = 31 * result + updatedAt.hashCode();
        result = 31 * result + (isActive ? 1 : 0);
        result = 31 * result + (isPortal ? 1 : 0);
        result = 31 * result + (int) (externalId ^ (externalId >>> 32));
        // Since -0.0f == +0.0f is true, both zeros hash to 0 here, while equals still tells them
        // apart.
        result = 31 * result + (distance != +0.0f ? Float.floatToIntBits(distance) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NetworkSegment{" +
                "id=" + id +
                ", startPointId=" + startPointId +
                ", endPointId=" + endPointId +
                ", floorId=" + floorId +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", isActive=" + isActive +
                ", isPortal=" + isPortal +
                ", externalId=" + externalId +
                ", distance=" + distance +
                '}';
    }
}
