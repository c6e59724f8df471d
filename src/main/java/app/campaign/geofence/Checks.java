/*
 * Throws IllegalArgumentException with the given message when the object is null.
 */
package app.campaign.geofence;

public final class Checks {
    public static void checkNotNull(final Object object, final String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
