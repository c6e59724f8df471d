package com.dorvofen.mapping.manager;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dorvofen.core.PwLog;
import com.dorvofen.mapping.LoadedBuildingCache;
import com.dorvofen.mapping.DorvofenMap;
import com.dorvofen.mapping.bluedot.LocationManager;
import com.dorvofen.mapping.bluedot.RouteNavigator;
import com.dorvofen.mapping.model.Building;
import com.dorvofen.mapping.model.FloorOptions;
import com.dorvofen.mapping.model.Point;
import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.Route;
import com.dorvofen.mapping.model.RouteManeuverOptions;
import com.dorvofen.mapping.model.RouteOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a route and its maneuvers and follows location updates along it.
 */
public class Navigator implements LocationManager.NewLocationListener, Building.OnFloorChangedListener {

    private static final String TAG = Navigator.class.getSimpleName();
    // The default gps accuracy value
    private static final float DEFAULT_ACCURACY = 7.0f;
    private final DorvofenMap map;
    private final RouteOptions routeOptions;
    private Route route;
    /**
     * Listeners are kept in registration order and duplicates are allowed, so a listener added
     * twice is notified twice. remove() takes out one occurrence per call.
     */
    private final List<OnManeuverChangedListener> onManeuverChangedListeners = new ArrayList<>();

    /**
     * The maneuver being drawn on the map
     */
    private NavigationUtils.Maneuver currentManeuver;
    /**
     * The snapped location at the last location-driven maneuver change
     */
    private LatLng prevLatLng;

    /**
     * Location Manager that provides the location service
     */
    private LocationManager locationManager;

    /**
     * Zero means no maneuver change has happened yet, so the first location update is never held
     * back by the 2-second window.
     */
    private long locationManeuverChangeTimestamp = 0L;

    private RouteNavigator routeNavigator;

    /**
     * Tolerance to use when snapping user to nearest coordinate on route
     */
    private DorvofenMapManager.Tolerance routeSnappingTolerance;

    /**
     * Builds the Route from the shared loaded-building cache instead of a map. Because map stays
     * null, setCurrentManeuver only notifies listeners; it never draws, selects floors or moves
     * the camera. The route is created only when a context is given.
     */
    Navigator(Context context, RouteOptions routeOpts, LocationManager locationManager, DorvofenMapManager.Tolerance routeSnappingTolerance) {
        this.routeOptions = routeOpts;
        this.map = null;
        if (context != null) {
            LoadedBuildingCache loadedBuildingCache = LoadedBuildingCache.getInstance();
            this.route = new Route(context, loadedBuildingCache, routeOpts);
        }
        this.locationManager = locationManager;
        this.routeSnappingTolerance = routeSnappingTolerance;
        if (locationManager != null) {
            locationManager.setNewLocationListener(this);
        }
        routeNavigator = new RouteNavigator(routeOpts);
    }

    /**
     * Instantiates a new Navigator.
     *
     * @param map       the map
     * @param routeOpts the route opts
     */
    Navigator(DorvofenMap map, RouteOptions routeOpts) {
        // No location manager is passed, so no new-location listener is registered and maneuvers
        // change through setCurrentManeuver unless onNewLocation is called directly.
        this(map, routeOpts, null, DorvofenMapManager.Tolerance.NORMAL);
    }

    /**
     * Instantiates a new Navigator.
     *
     * @param map             the map
     * @param routeOpts       the route opts
     * @param locationManager the location manager
     */
    Navigator(DorvofenMap map, RouteOptions routeOpts, LocationManager locationManager) {
        this(map, routeOpts, locationManager, DorvofenMapManager.Tolerance.NORMAL);
    }

    /**
     * Instantiates a new Navigator.
     *
     * @param routeOptions           the route opts
     * @param locationManager        the location manager
     * @param routeSnappingTolerance the route proximity threshold
     */
    Navigator(DorvofenMap map, RouteOptions routeOptions, LocationManager locationManager, DorvofenMapManager.Tolerance routeSnappingTolerance) {

        this.map = map;
        this.routeOptions = routeOptions;
        if (map != null) {
            this.route = map.createRoute(routeOptions);
        }
        this.locationManager = locationManager;
        this.routeSnappingTolerance = routeSnappingTolerance;
        if (locationManager != null) {
            locationManager.setNewLocationListener(this);
        }
        routeNavigator = new RouteNavigator(routeOptions);
    }

    /**
     * Distance between location and point float.
     *
     * @param l1 the location
     * @param l2 the point location
     * @return the float
     */
    private float distanceBetweenLocationAndPoint(LatLng l1, Vector2D l2) {
        // Null inputs count as infinitely far, so a missing closest point always fails the
        // snapping threshold.
        if (l1 == null || l2 == null) {
            return Float.MAX_VALUE;
        }
        try {
            float[] result = new float[1];
            // l2 is in projected x/y and is converted back to latitude/longitude before measuring.
            // The result is in meters.
            Location.distanceBetween(l1.latitude, l1.longitude, Utils.y2lat(l2.y), Utils.x2lng(l2.x), result);
            return result[0];
        } catch (Exception e) {
            PwLog.warn(TAG, "Error occurs in distanceBetweenLocationAndPoint: " + e.getMessage(), e);
            return Float.MAX_VALUE;
        }
    }

    /**
     * Same contract as distanceBetweenLocationAndPoint, but with both ends already in
     * latitude/longitude.
     */
    private float distanceBetweenLocations(LatLng l1, LatLng l2) {
        if (l1 == null || l2 == null) {
            return Float.MAX_VALUE;
        }
        try {
            float[] result = new float[1];
            Location.distanceBetween(l1.latitude, l1.longitude, l2.latitude, l2.longitude, result);
            return result[0];
        } catch (Exception e) {
            PwLog.warn(TAG, "Error occurs in distanceBetweenLocationAndPoint: " + e.getMessage(), e);
            return Float.MAX_VALUE;
        }
    }

    /**
     * Distance between l 1 and l 2 double.
     *
     * @param l1 the l 1
     * @param l2 the l 2
     * @return the double
     */
    private double distanceBetweenVector2D(Vector2D l1, Vector2D l2) {
        // Null counts as infinitely far. This lets the first segment's nearest point replace the
        // initial null in getClosestCoordinateOnRoute.
        if (l1 == null || l2 == null) {
            return Double.MAX_VALUE;
        }
        // Euclidean distance in projected units, not meters. It is only used to compare
        // candidates.
        return Math.sqrt((l2.x - l1.x) * (l2.x - l1.x) + (l2.y - l1.y) * (l2.y - l1.y));
    }

    /**
     * Get Closest coordinate on the path to searchPoint (in point coordinates)
     *
     * @param searchPoint  the search point
     * @param routePoints the route points
     * @return the closest coordinate on route
     */
    private Vector2D getClosestCoordinateOnRoute(Vector2D searchPoint, List<Vector2D> routePoints) {
        // Projects the search point onto each consecutive segment and keeps the nearest result. A
        // list with a single point has no segments and returns null.
        if (searchPoint == null) {
            throw new IllegalArgumentException("searchPoint can't be null");
        }

        if (routePoints == null) {
            throw new IllegalArgumentException("routePoints can't be null");
        }

        if (routePoints.isEmpty()) {
            return null;
        }

        Vector2D closest = null;
        int sizeOfRealList = routePoints.size();
        Vector2D start;
        Vector2D end;
        Vector2D u = new Vector2D();
        Vector2D nearest;
        double dist;
        for (int i = 0; i < sizeOfRealList - 1; i++) {
            start = routePoints.get(i);
            end = routePoints.get(i + 1);
            Vector2D v = end.subtract(start);
            dist = v.length();
            u.x = searchPoint.x - start.x;
            u.y = searchPoint.y - start.y;
            double dp = u.dotProduct(v);
            // US is the position of the projection along the segment: 0 at start, 1 at end. For
            // example, start (0,0), end (10,0) and search (4,3) give dp 40, dist 10 and US 0.4, so
            // the nearest point is (4,0). Search (-2,1) gives US < 0 and clamps to start.
            double US = (dp / (dist * dist));
            // Two equal consecutive points make dist zero, so US is NaN. Both comparisons then
            // fail, the interpolated point gets NaN coordinates, and its NaN distance never
            // compares less, so that segment is passed over.
            if (US < 0) {
                nearest = start;
            } else if (US > 1) {
                nearest = end;
            } else {
                Vector2D temp = start.add(end.subtract(start).multiply(US));
                nearest = new Vector2D();
                nearest.x = temp.x;
                nearest.y = temp.y;
            }
            // Strict less-than keeps the earlier segment when two are equally near.
            if (distanceBetweenVector2D(searchPoint, nearest) < distanceBetweenVector2D(searchPoint, closest)) {
                closest = nearest;
            }
        }

        return closest;
    }

    /**
     * Snaps the location to the closest coordinate on the path if it is within the threshold
     *
     * @param route    the route
     * @param location the location
     * @return the closest coordinate on route, or null if it is too far away
     */
    private LatLng locationWithinRouteThreshold(Route route, Location location) {

        if (location == null) {
            return null;
        }

        // With tolerance OFF the raw fix is returned unchanged, so every update counts as on route
        // and snap-failed listeners are never called.
        if (routeSnappingTolerance == DorvofenMapManager.Tolerance.OFF) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }

        // An accuracy of zero or below falls back to 7 m. The allowed distance is accuracy times
        // the tolerance value; for example, 7 m with a value of 2 allows up to 14 m.
        float gpsAccuracy = location.getAccuracy() > 0 ? location.getAccuracy() : DEFAULT_ACCURACY;
        List<Point> points = route.getPoints();
        List<LatLng> latLngs = new ArrayList<LatLng>();
        for (Point point : points) {
            latLngs.add(point.getLocation());
        }

        // Snapping is done in projected x/y so the segment math is linear. Only the winning point
        // is converted back to latitude/longitude.
        List<Vector2D> convers = Utils.convertToPoint(latLngs);
        double currentX = Utils.lon2x(location.getLongitude());
        double currentY = Utils.lat2y(location.getLatitude());
        Vector2D currentPoint = new Vector2D(currentX, currentY);
        Vector2D destinationPoint = getClosestCoordinateOnRoute(currentPoint, convers);
        LatLng latLng = null;
        float distance = distanceBetweenLocationAndPoint(new LatLng(location.getLatitude(), location.getLongitude()), destinationPoint);
        if (distance >= 0 && distance <= gpsAccuracy * routeSnappingTolerance.getValue()) {
            latLng = new LatLng(Utils.y2lat(destinationPoint.y), Utils.x2lng(destinationPoint.x));
        }
        return latLng;
    }

    /**
     * A location without a floor id extra counts as on the same floor. The check only blocks when
     * a floor id is present and differs.
     */
    private boolean onSameFloor(Location location, RouteManeuverOptions maneuver) {
        boolean on = true;
        if (location.getExtras() != null && location.getExtras().containsKey("com.dorvofen.location.LocationExtras.FloorId")) {
            on = location.getExtras().getLong("com.dorvofen.location.LocationExtras.FloorId") == maneuver.getFloorId();
        }
        return on;
    }

    /**
     * Sets maneuver arrow visibility, arrow should not visible unless user is near this maneuver.
     * When at transition maneuver, i.e. user going to next floor/building, arrow could be invisible as well.
     *
     * @param visible true to show and false to hide the arrow
     */
    private void setManeuverArrowVisibility(boolean visible) {
        // Each arrow is toggled together with its line, and only when both exist.
        if (currentManeuver.maneuverArrow != null && currentManeuver.maneuverLine != null) {
            currentManeuver.maneuverArrow.setVisible(visible);
            currentManeuver.maneuverLine.setVisible(visible);
        }
        if (currentManeuver.directionArrow != null && currentManeuver.directionLine != null) {
            currentManeuver.directionArrow.setVisible(visible);
            currentManeuver.directionLine.setVisible(visible);
        }
    }

    /**
     * Add on maneuver changed listener.
     *
     * @param onManeuverChangedListener the on maneuver changed listener
     */
    public void addOnManeuverChangedListener(OnManeuverChangedListener onManeuverChangedListener) {
        this.onManeuverChangedListeners.add(onManeuverChangedListener);
    }

    /**
     * Gets current maneuver being drawn
     *
     * @return the maneuver
     */
    public NavigationUtils.Maneuver getCurrentManeuver() {
        return currentManeuver;
    }

    /**
     * Returns list of directions available for navigation
     *
     * @return maneuvers
     */
    public List<RouteManeuverOptions> getManeuvers() {
        return routeOptions.getManeuvers();
    }

    /**
     * Gets route options for creating the navigation
     *
     * @return RouteOptions for creating navigation
     */
    public RouteOptions getRoute() {
        return routeOptions;
    }

    /**
     * Handles floor change
     *
     * @param building The building structure
     * @param floor    The new floor
     */
    @Override
    public void onFloorChanged(Building building, long floor) {

        // ensure arrow is visible only on the right floor.
        NavigationUtils.Maneuver maneuverToUpdate = this.currentManeuver;

        if (maneuverToUpdate != null) {
            // The arrow shows only when the newly selected floor is the current maneuver's floor.
            setManeuverArrowVisibility(floor == maneuverToUpdate.maneuver.getFloorId());
        }
    }

    /**
     * Updates the snapped location. It ensures that the point is within a specified distance of the path or hides the directional arc if it's not. Basically, you're snapping the location pointer to the path if it's within a specific distance.
     *
     * @param location the location
     */
    @Override
    public void onNewLocation(Location location) {

        // ignore location update if maneuver was changed less than 2 seconds ago. This will stop location/route jumping
        if (System.currentTimeMillis() - locationManeuverChangeTimestamp < 2000) {
            return;
        }

        // This is the same object as location, so the snapped coordinates below are written into
        // the caller's Location.
        Location modifiedLocation = location;
        LatLng snappedCoordinate = locationWithinRouteThreshold(route, location);

        // Null means the fix is farther than the threshold or the route has no segments. Listeners
        // are told, and no maneuver logic runs.
        if (snappedCoordinate == null) {
            // ping route snap failed listeners
            if (!onManeuverChangedListeners.isEmpty()) {
                for (Navigator.OnManeuverChangedListener onManelistener : onManeuverChangedListeners) {
                    onManelistener.onRouteSnapFailed();
                }
            }
            return;
        }
        modifiedLocation.setLatitude(snappedCoordinate.latitude);
        modifiedLocation.setLongitude(snappedCoordinate.longitude);

        int nextPosition;

        // if the last point is a maneuver point, check the distance to that point
        if (currentManeuver != null) {
            int position = currentManeuver.position;
            RouteManeuverOptions maneuver = currentManeuver.maneuver;
            if (maneuver != null) {
                // check the distance to the final point in the series of maneuver points
                int indexOfLastPoint = maneuver.getPoints().size() - 1;
                // The maneuver must have at least one point; with an empty list the index is -1.
                PointOptions lastPoint = currentManeuver.maneuver.getPoints().get(indexOfLastPoint);

                float distanceToFinal = distanceBetweenLocations(new LatLng(modifiedLocation.getLatitude(), modifiedLocation.getLongitude()), lastPoint.getLocation());

                // if we are close, change maneuver and return
                if (Float.compare(distanceToFinal, 2.0f) < 0) {
                    // Skips the current maneuver and, when one is set, its direction. For example,
                    // position 3 with a direction gives 5; without one it gives 4.
                    nextPosition = currentManeuver.position;
                    if (currentManeuver.maneuver != null) {
                        nextPosition++;
                    }
                    if (currentManeuver.direction != null) {
                        nextPosition++;
                    }
                    if (nextPosition < getManeuvers().size()) {
                        // double-check to make sure we're on the correct floor
                        if (onSameFloor(modifiedLocation, routeOptions.getManeuvers().get(nextPosition))) {
                            setCurrentManeuver(nextPosition);
                        }
                    }
                    // A floor-change maneuver at the end of the list is applied even when the
                    // floor check above did not pass.
                    if (nextPosition == getManeuvers().size() - 1 && getManeuvers().get(nextPosition).getDirection() == RouteManeuverOptions.Direction.FLOOR_CHANGE
                            && !onSameFloor(modifiedLocation, routeOptions.getManeuvers().get(nextPosition))) {
                        setCurrentManeuver(nextPosition);
                    }
                    // Returns whether or not the maneuver changed, so the nearby-maneuver search
                    // is skipped while within 2 m of the last point.
                    return;
                }
            }
        }

        // check for nearby maneuver. Always do this so that the simulator can change directions
        nextPosition = routeNavigator.findNearestManeuver(modifiedLocation);

        // -1 means no maneuver was found
        if (nextPosition == -1) {
            return;
        }

        // Before any maneuver is set, the current position counts as -1.
        int currentPosition = currentManeuver == null ? -1 : currentManeuver.position;
        // Set currentManeuver only when location is near next maneuver as it's drawn on top of current one
        if (!routeNavigator.isDifferent(currentPosition, nextPosition)) {
            return;
        }

        // A new maneuver is taken only after moving past the navigator's distance threshold since
        // the last location-driven change, or while still on the first point.
        boolean generateNewManeuver = false;
        float distance = routeNavigator.distanceBetween(prevLatLng, snappedCoordinate);
        if (routeNavigator.exceedsThreshold(distance)) {
            generateNewManeuver = true;
        } else {
            //user might still be on first point
            if (routeNavigator.isFarApart(currentPosition, nextPosition)) {
                generateNewManeuver = true;
            }
        }
        if (generateNewManeuver) {
            setCurrentManeuver(nextPosition);
            // prevLatLng is updated only here; manual setCurrentManeuver calls leave it alone.
            prevLatLng = snappedCoordinate;
        }
    }

    /**
     * Removes the onManeuverChanged listener
     *
     * @param onManeuverChangedListener the on maneuver changed listener
     */
    public void removeOnManeuverChangedListener(OnManeuverChangedListener onManeuverChangedListener) {
        onManeuverChangedListeners.remove(onManeuverChangedListener);
    }

    /**
     * Set the current maneuver to the position specified
     *
     * @param position Index into the maneuvers in the route
     */
    public void setCurrentManeuver(int position) {
        // Set first, so every call, manual ones included, makes onNewLocation ignore updates for
        // the next 2 seconds.
        locationManeuverChangeTimestamp = System.currentTimeMillis();
        if (currentManeuver != null) {
            // The previous drawing is removed before the new one is drawn.
            currentManeuver.remove();
        }

        RouteManeuverOptions options = routeNavigator.getManeuver(position);

        // instead of drawing on the outgoing maneuver, draw the next maneuver on the map (if outgoing not a straight maneuver)
        if (options.getDirection() != RouteManeuverOptions.Direction.STRAIGHT) {
            if (position + 1 < routeOptions.getManeuvers().size()) {
                position++;
            }
        }

        if (this.map != null) {
            currentManeuver = NavigationUtils.drawManeuver(this.map, routeOptions.getManeuvers(), position);

            // select the floor based on the maneuver
            long floorId = options.getFloorId();
            // Every building that owns a floor with this id switches to it, unless it already
            // shows it.
            for (Building building : this.map.getBuildings()) {

                // If the floor is already selected don't change
                if (floorId == building.getSelectedFloor().getId()) {
                    continue;
                }

                List<FloorOptions> floorOptions = building.getFloorOptions();
                for (FloorOptions floor : floorOptions) {
                    if (floorId == floor.getId()) {
                        // The floor is selected by its level, not by its id.
                        building.selectFloor(floor.getLevel());
                        break;
                    }
                }
            }
            if (!options.getPoints().isEmpty()) {

                // get bounds for the new object
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (PointOptions point : options.getPoints()) {
                    builder.include(point.getLocation());
                }

                // move the camera to the maneuver's first point, facing the maneuver's bearing
                CameraPosition.Builder cameraPositionBuilder = CameraPosition.builder(this.map.getMap().getCameraPosition());
                cameraPositionBuilder.target(options.getPoints().get(0).getLocation());
                cameraPositionBuilder.bearing(options.bearing());
                CameraPosition cameraPosition = cameraPositionBuilder.build();
                this.map.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }

        // notify all the listeners
        PwLog.info(TAG, "Notifying onManeuverChanged listeners -- position = " + position);
        // Listeners are notified even when there is no map to draw on.
        for (Navigator.OnManeuverChangedListener onManeuverChangedListener : onManeuverChangedListeners) {
            onManeuverChangedListener.onManeuverChanged(this, position);
        }
    }

    /**
     * Shows the route on the map and starts listening for floor changes.
     */
    public void start() {
        // The route is recreated if stop() removed it, so start() after stop() shows the route
        // again.
        if (this.map != null) {
            if (this.route == null) {
                this.route = this.map.createRoute(routeOptions);
            }
            this.route.setVisible(true);
        }
        if (locationManager != null) {
            locationManager.addFloorChangedListener(this);
        }
    }

    /**
     * Stops the automated location updates, removes the guide path and arrow.
     */
    public void stop() {
        // The route is set to null so start() can create it again.
        if (this.route != null) {
            this.route.remove();
            this.route = null;
        }
        if (currentManeuver != null) {
            currentManeuver.remove();
            currentManeuver = null;
        }
        if (locationManager != null) {
            locationManager.removeFloorChangedListener(this);
            // start() does not register the new-location listener again, so after stop() location
            // updates no longer reach this navigator.
            locationManager.setNewLocationListener(null);
        }
    }

    /**
     * Terminate the navigation.
     *
     * @deprecated Use {@link #stop()} instead
     */
    @Deprecated
    public void terminate() {
        stop();
    }

    /**
     * Interface for listening to maneuver changes
     */
    public interface OnManeuverChangedListener {
        /**
         * Called when the maneuver changes
         *
         * @param navigator the navigator
         * @param position  the position
         */
        void onManeuverChanged(Navigator navigator, int position);
        /**
         * Called when a location update cannot be snapped to the route.
         */
        void onRouteSnapFailed();
    }
}
