package app.geofence.location;

import java.util.List;

/**
 * A public interface used by the internal implementation to handle changes of the geozones in the local db.
 *
 */
public interface GeofenceObserver
{
    /**
     * Handles a geozone that was removed.
     * @param zoneId The id of the zone that was removed.
     */
    void removeGeozone(Long zoneId);

    /**
     * Handles geozones that were added.
     */
    void removeGeozones(List<Long> zones);

    /**
     * Handles a geozone that was updated.
     */
    void deactivateGeozone(Long zoneId);
}
