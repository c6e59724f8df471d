// Stand-in for Google Play services' com.google.android.gms.location.Geofence: a circular region
// that the stand-in GeofencingClient watches.
package com.google.android.gms.location;

/**
 * Builder.build() turns a negative expiration into no end (Long.MAX_VALUE) and any other into a
 * deadline counted from the build time; it never checks for a missing request id, region or
 * transition types, unlike Play services, which throws IllegalArgumentException.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;
        private long expirationDuration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Geofence build() {
            long expiresAt = expirationDuration < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + expirationDuration;
            return new Region(requestId, latitude, longitude, radius, transitionTypes, expiresAt);
        }
    }

    /** A built geofence; GeofencingEvent gives back ones that know only their request id. */
    final class Region implements Geofence {
        final String requestId;
        final double latitude;
        final double longitude;
        final float radius;
        final int transitionTypes;
        final long expiresAt;

        Region(String requestId, double latitude, double longitude, float radius, int transitionTypes, long expiresAt) {
            this.requestId = requestId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.transitionTypes = transitionTypes;
            this.expiresAt = expiresAt;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        @Override
        public String toString() {
            return "Geofence[" + requestId + "]";
        }
    }
}
