/*
 * Orders geozones by their distance in metres from one fixed reference location, nearest first, so
 * sorting a list with it puts the closest zone at index zero.
 */
package app.campaign.geofence;

import android.location.Location;

import com.dorvofen.engagement.entities.Geozone;

import java.io.Serializable;
import java.util.Comparator;

public class GeozoneDistanceComparator implements Comparator<Geozone>, Serializable {
    Location location;

    public GeozoneDistanceComparator(Location location) {
        this.location = location;
    }

    @Override
    public int compare(Geozone a, Geozone b) {
        float[] distA = new float[1];
        float[] distB = new float[1];
        // distanceBetween writes the distance into element 0 of the array, so a one-element buffer
        // is enough.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), a.latitude, a.longitude, distA);
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), b.latitude, b.longitude, distB);
        return Float.compare(distA[0], distB[0]);

    }
}
