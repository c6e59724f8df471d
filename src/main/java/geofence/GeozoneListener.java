package geofence;

/**
 * A public interface used to notify listeners about geozone changes.
 *
 */
public interface GeozoneListener
{
    /**
     * Called when a geozone was added.
     *
     * @param zoneId The id of the zone being added.
     */
    void onGeozoneAdded(Long zoneId);

    /**
     * Called when a geozone was removed.
     *
     * @param zoneId The id of the zone being removed.
     */
    void onGeozoneRemoved(Long zoneId);

    /**
     * Called when a geozone was entered.
     *
     * @param zoneId The id of the zone being entered.
     */
    void onGeozoneEntered(Long zoneId);

    /**
     * Called when a geozone was exited.
     *
     * @param zoneId The id of the zone being exited.
     */
    void onGeozoneExited(Long zoneId);

    /**
     * Called when a geozone was updated.
     *
     * @param zoneId The id of the zone that was updated.
     */
    void onGeozoneUpdated(Long zoneId);
}
