package com.dorvofen.mapping.manager;

import android.location.Location;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.dorvofen.core.PwLog;
import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.RouteManeuverOptions;
import com.dorvofen.mapping.model.RouteOptions;
import com.dorvofen.mapping.model.RouteStepOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Route calculation helper. Manages building points and segments data used to calculate routes.
 */
class NavigationHelper {
    private static final String TAG = NavigationHelper.class.getSimpleName();

    /**
     * Metadata key on a portal point. Its value is read with Long.valueOf as a single point id, so
     * a list or any non-numeric text ends the chain in connect.
     */
    private static final String CONNECTIONS = "connections";

    /**
     * Weight for floor change.
     */
    private static final int FLOOR_CHANGE_WEIGHT = 90;

    /**
     * Array of all building points on all floors, keyed by point ID. Used to calculate route.
     */
    private LongSparseArray<NetworkPoint> points = new LongSparseArray<>();

    /**
     * List of all building points on all floors. Used to calculate route.
     */
    private List<NetworkPoint> pointsList;

    /**
     * Building segments for all floors. Used to calculate route.
     */
    private List<NetworkSegment> segments = new ArrayList<>();

    /**
     * Reusable array to calculate distance between segment points.
     */
    private final float[] distanceResult = new float[3];

    /**
     * Path matrix passed to the route calculator.
     */
    private int[][] paths;

    /**
     * Accessible path matrix passed to the route calculator.
     */
    private int[][] accessiblePaths;

    /**
     * Passed to RouteCalculator and ManeuverHelper on every route, so it can change between
     * routes.
     */
    private boolean landmarksEnabled = false;

    /**
     * Read only inside setBuildingData, so it must be set before the building data. Changing it
     * afterwards leaves the existing portal segments as they are.
     */
    private boolean onewayEnabled = false;

    /**
     * Negative ids mark the synthetic start and end points. These are added to a route's point
     * list but never to the network arrays, so they can't clash with the -1 that findClosestPoint
     * returns for "not found".
     */
    private static final int CUSTOM_END_POINT_ID = -2;
    private static final int CUSTOM_START_POINT_ID = -1;

    /**
     * Keeps the caller's list and array and appends portal segments to the given segments list, so
     * the caller and getSegments see the added segments. Portal points missing from
     * pointSparseArray get no segments, because addSegment logs and skips them.
     */
    void setBuildingData(List<NetworkPoint> points, LongSparseArray<NetworkPoint> pointSparseArray,
                         List<NetworkSegment> segments) {
        // The fields are assigned before the portal pass because connect and addSegment read
        // this.points and append to this.segments.
        this.pointsList = points;
        this.points = pointSparseArray;
        this.segments = segments;

        // Collect all portals from all pointsList.
        HashMap<String, List<NetworkPoint>> portals = new HashMap<>();
        // Holds portal ids where at least one point has a connections entry. With one-way routing
        // on, the whole portal follows chains instead of all-pairs linking.
        HashSet<String> portalsWithMetaData = new HashSet<>();
        for (NetworkPoint point : this.pointsList) {
            // A null or empty portal id means the point is not a portal.
            if (!TextUtils.isEmpty(point.portalId)) {
                addToMap(portals, point.portalId, point);

                if (point.metaData != null && point.metaData.containsKey(CONNECTIONS)) {
                    portalsWithMetaData.add(point.portalId);
                }
            }
        }

        // With one-way routing, portals that declare connections are linked only along those connections;
        // all other portals link every pair of their points on different levels.
        boolean enableOnewayRouting = onewayEnabled;
        for (Map.Entry<String, List<NetworkPoint>> portal : portals.entrySet()) {

            String portalId = portal.getKey();
            List<NetworkPoint> portalPoints = portal.getValue();

            // Points of such a portal that have no connections entry get no outgoing segment of
            // their own, but they can still be reached from other points' chains.
            if (enableOnewayRouting && portalsWithMetaData.contains(portalId)) {
                for (NetworkPoint point : portalPoints) {
                    connect(point);
                }
            } else {
                // Connect all points of the same portal on different levels to each other.
                for (NetworkPoint point1 : portalPoints) {
                    for (NetworkPoint point2 : portalPoints) {
                        // Every ordered pair is visited, so both directions get a segment. A
                        // portal with points on three levels yields 6 segments, and points on the
                        // same level are never linked here.
                        if ((point1.id != point2.id) && (point1.level != point2.level)) {
                            NetworkSegment segment = new NetworkSegment(point1, point2);
                            segment.isPortal = true;
                            // The duplicate test relies on NetworkSegment equality. It keeps a
                            // second setup run, or segments that already hold portal links, from
                            // adding copies.
                            if (!this.segments.contains(segment)) {
                                addSegment(segment);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the chain of connections starting at the given point and adds a portal segment from the given
     * point to each connected point.
     */
    private void connect(NetworkPoint point) {
        // Holds the start point and every point reached so far, so a chain that loops back stops
        // instead of spinning.
        List<NetworkPoint> connected = new ArrayList<>();
        connected.add(point);
        NetworkPoint current = point;
        // The chain ends at a point with no connections entry, or at an id missing from the array,
        // because a null connectedPoint makes current null.
        while (current != null && current.metaData != null && !TextUtils.isEmpty(current.metaData.get(CONNECTIONS))) {
            try {
                Long connectedId = Long.valueOf(current.metaData.get(CONNECTIONS));
                NetworkPoint connectedPoint = points.get(connectedId);
                // For a cycle A → B → A, only A→B is added before the loop stops.
                if (connected.contains(connectedPoint)) {
                    break;
                }
                if (connectedPoint != null && !connected.contains(connectedPoint)) {
                    // Every segment starts at the original point, not at current. A chain A → B →
                    // C yields A→B and A→C, each in that one direction only.
                    NetworkSegment segment = new NetworkSegment(point, connectedPoint);
                    segment.isPortal = true;
                    if (!segments.contains(segment)) {
                        addSegment(segment);
                    }
                    connected.add(connectedPoint);
                }

                current = connectedPoint;

            } catch (NumberFormatException e) {
                // A malformed value ends only this chain; segments already added stay.
                PwLog.error(TAG, "Invalid value for " + CONNECTIONS + " : " + e.getMessage(), null);
                break;
            }
        }
    }

    /**
     * Groups points by key and keeps insertion order within each list.
     */
    private void addToMap(HashMap<String, List<NetworkPoint>> map, String key, NetworkPoint point) {
        if (map.containsKey(key)) {
            map.get(key).add(point);
        } else {
            ArrayList<NetworkPoint> list = new ArrayList<>();
            list.add(point);
            map.put(key, list);
        }
    }

    void enableLandmarks(boolean enabled) {
        this.landmarksEnabled = enabled;
    }

    void enableOnewayRouting(boolean enabled) {
        this.onewayEnabled = enabled;
    }

    /**
     * Stored by reference and handed to RouteCalculator on every calculation; null until set.
     */
    void setPaths(int[][] paths) {
        this.paths = paths;
    }

    void setAccessiblePaths(int[][] paths) {
        this.accessiblePaths = paths;
    }

    /**
     * Calculates route between two points. Point IDs are taken from network.
     *
     * @param startPointID          The ID of start point of the route.
     * @param endPointID            The ID of end point of the route.
     * @param accessibleOnly        Flag indicating if only accessible routes are to be found.
     * @param excludedPointsForRoute Array of points that should be excluded from route.
     * @return RouteOptions for the calculated route, or null if it cannot be calculated.
     */
    private RouteOptions calculateRoute(long startPointID, long endPointID,
                                        boolean accessibleOnly,
                                        LongSparseArray<NetworkPoint> excludedPointsForRoute) {
        // Missing network data yields null rather than an exception, and every caller treats null
        // as no route.
        if (points == null || points.size() == 0) {
            PwLog.error(TAG, "cannot route with empty list of points", null);
            return null;
        }

        if (segments == null || segments.size() == 0) {
            PwLog.error(TAG, "cannot route with empty list of segments", null);
            return null;
        }

        // Ids not in the array, including the negative synthetic ids, fail here.
        NetworkPoint startPoint = points.get(startPointID);
        NetworkPoint endPoint = points.get(endPointID);
        if (startPoint == null || endPoint == null) {
            PwLog.error(TAG, "cannot route without valid start and end points", null);
            return null;
        }

        // The calculator gets the full point list; exclusions travel separately instead of being
        // filtered out here.
        RouteCalculator routeCalculator = new RouteCalculator()
                .points(this.pointsList)
                .segments(this.segments)
                .excludedPoints(excludedPointsForRoute)
                .accessibleOnly(accessibleOnly)
                .startPoint(startPoint)
                .endPoint(endPoint)
                .setPaths(paths, accessiblePaths)
                .enableLandmarks(landmarksEnabled);

        return routeCalculator.calculate();
    }

    /**
     * Creates router object containing found route.
     *
     * @param route  RouteOptions for found route.
     * @param points List of PointOptions representing route points.
     * @return Router object with found route.
     */
    private Router createRouter(RouteOptions route, List<PointOptions> points) {
        // Steps and maneuvers are rebuilt because the points now include a synthetic start or end
        // point that the calculator never saw.
        List<RouteStepOptions> steps = ManeuverHelper.createSteps(points);
        // allPoints builds a fresh list of every building point on each call.
        List<RouteManeuverOptions> maneuvers = ManeuverHelper.createManeuvers(steps, allPoints(), landmarksEnabled);
        route.getSteps().clear();
        route.getManeuvers().clear();
        route.steps(steps).maneuvers(maneuvers);

        return new Router(Collections.singleton(route));
    }

    /**
     * Finds closest navigation point to provided LatLng.
     *
     * @param points   Points to find in.
     * @param floorId  Floor to find point on.
     * @param location LatLng to find point to.
     * @return ID of the closest point, or -1 if there is none on the floor.
     */
    private long findClosestPoint(LongSparseArray<NetworkPoint> points, long floorId, LatLng location) {
        // Strict less-than keeps the first of equally close points in array order. A NaN distance
        // never wins, because Float.compare ranks NaN above every number.
        float distance = Float.MAX_VALUE;
        long targetPointID = -1;
        for (int index = 0; index < points.size(); ++index) {
            NetworkPoint point = points.valueAt(index);

            // Points on other floors are ignored even when nearer, so a location is never snapped
            // across floors.
            if (point.floorId != floorId) {
                continue;
            }

            float current = Utils.distanceBetween(location.latitude, location.longitude,
                    point.location.latitude, point.location.longitude);

            if (Float.compare(current, distance) < 0) {
                distance = current;
                targetPointID = points.keyAt(index);
            }
        }

        return targetPointID;
    }

    List<NetworkSegment> getSegments() {
        return segments;
    }

    /**
     * Calculates route between two network points.
     *
     * @param startPointID          The start point ID on network.
     * @param endPointID            The end point ID on network.
     * @param accessibleOnly        Flag indicating if only accessible paths are taken into account.
     * @param excludedPointsForRoute Points to exclude from the route.
     * @return Router for found route or null if no route found.
     */
    Router findRoutes(long startPointID, long endPointID, boolean accessibleOnly,
                              LongSparseArray<NetworkPoint> excludedPointsForRoute) {
        // The route is returned as the calculator built it. Steps are not rebuilt because no
        // synthetic points are added.
        RouteOptions route = calculateRoute(startPointID, endPointID, accessibleOnly, excludedPointsForRoute);
        if (route == null) {
            return null;
        }

        return new Router(Collections.singleton(route));
    }

    /**
     * Calculates route from given location, via the nearest network point on its floor, to a network point.
     *
     * @param start                 The start point for the route.
     * @param endPointID              The end point ID on network.
     * @param floorId               The floor ID of the start point.
     * @param accessibleOnly        Flag indicating if only accessible paths are taken into account.
     * @param excludedPointsForRoute Points to exclude from the route.
     * @return Router for found route or null if no route found.
     */
    Router findRoutes(LatLng start, long endPointID, long floorId,
                              boolean accessibleOnly,
                              LongSparseArray<NetworkPoint> excludedPointsForRoute) {
        // With no points there is no building id to copy and nothing to snap to.
        if (points.size() == 0) {
            PwLog.error(TAG, "Can't route when array of points is empty", null);
            return null;
        }

        // The caller's location becomes a synthetic point. It is only prepended to the result and
        // is never routed through.
        NetworkPoint startPoint = new NetworkPoint();
        startPoint.id = CUSTOM_START_POINT_ID;
        startPoint.floorId = floorId;
        // The building id comes from the first point in key order, so all points are taken to
        // share one building.
        startPoint.buildingId = this.points.get(this.points.keyAt(0)).buildingId;
        startPoint.location = new NetworkLocation(start.latitude, start.longitude);

        // Routing starts from the nearest network point on floorId. The leg from the location to
        // that point is added afterwards as a straight step.
        long startPointID = findClosestPoint(points, floorId, start);
        if (startPointID == -1) {
            return null;
        }

        RouteOptions route = calculateRoute(startPointID, endPointID, accessibleOnly, excludedPointsForRoute);
        if (route == null) {
            return null;
        }

        List<PointOptions> points = route.getPoints();
        // Index 0 puts the synthetic start ahead of the snapped network start.
        points.add(0, NetworkTranslator.toPointOptions(startPoint));

        return createRouter(route, points);
    }

    /**
     * Calculates route from a network point to given location, via the nearest network point on its floor.
     *
     * @param startPointID          The start point ID on network.
     * @param end                   The end point for the route.
     * @param endFloorID              The floor ID of the end point.
     * @param accessibleOnly        Flag indicating if only accessible paths are taken into account.
     * @param excludedPointsForRoute Points to exclude from the route.
     * @return Router for found route or null if no route found.
     */
    Router findRoutes(long startPointID, LatLng end, long endFloorID,
                              boolean accessibleOnly,
                              LongSparseArray<NetworkPoint> excludedPointsForRoute) {
        if (points.size() == 0) {
            PwLog.error(TAG, "Can't route when array of points is empty", null);
            return null;
        }

        NetworkPoint endPoint = new NetworkPoint();
        endPoint.id = CUSTOM_END_POINT_ID;
        endPoint.floorId = endFloorID;
        // The building id comes from the last point in key order.
        endPoint.buildingId = this.points.get(this.points.keyAt(points.size() - 1)).buildingId;
        endPoint.location = new NetworkLocation(end.latitude, end.longitude);

        long endPointID = findClosestPoint(points, endFloorID, end);
        if (endPointID == -1) {
            return null;
        }

        RouteOptions route = calculateRoute(startPointID, endPointID, accessibleOnly, excludedPointsForRoute);
        if (route == null) {
            return null;
        }

        List<PointOptions> points = route.getPoints();
        // Appended so the synthetic end follows the snapped network end.
        points.add(NetworkTranslator.toPointOptions(endPoint));

        return createRouter(route, points);
    }

    /**
     * Calculates route between two locations on the same floor, via their nearest network points.
     *
     * @param start                 The start point for the route.
     * @param end                   The end point for the route.
     * @param floorId               The floor ID where route should happen.
     * @param accessibleOnly        Flag indicating if only accessible paths are taken into account.
     * @param excludedPointsForRoute Points to exclude from the route.
     * @return Router for found route or null if no route found.
     */
    Router findRoutes(LatLng start, LatLng end, long floorId, boolean accessibleOnly,
                              LongSparseArray<NetworkPoint> excludedPointsForRoute) {
        if (points.size() == 0) {
            PwLog.error(TAG, "Can't route when array of points is empty", null);
            return null;
        }

        NetworkPoint startPoint = new NetworkPoint();
        startPoint.id = CUSTOM_START_POINT_ID;
        startPoint.floorId = floorId;
        startPoint.buildingId = this.points.get(this.points.keyAt(points.size() - 1)).buildingId;
        startPoint.location = new NetworkLocation(start.latitude, start.longitude);

        NetworkPoint endPoint = new NetworkPoint();
        endPoint.id = CUSTOM_END_POINT_ID;
        endPoint.floorId = floorId;
        endPoint.buildingId = this.points.get(this.points.keyAt(points.size() - 1)).buildingId;
        endPoint.location = new NetworkLocation(end.latitude, end.longitude);

        long startPointID = findClosestPoint(points, floorId, start);
        if (startPointID == -1) {
            return null;
        }

        long endPointID = findClosestPoint(points, floorId, end);
        if (endPointID == -1) {
            return null;
        }

        RouteOptions route = calculateRoute(startPointID, endPointID, accessibleOnly, excludedPointsForRoute);
        if (route == null) {
            return null;
        }

        List<PointOptions> points = route.getPoints();
        points.add(0, NetworkTranslator.toPointOptions(startPoint));
        points.add(NetworkTranslator.toPointOptions(endPoint));

        return createRouter(route, points);
    }

    /**
     * Calculates route between two locations, via their nearest network points on their floors.
     *
     * @param start                 The start point for the route.
     * @param end                   The end point for the route.
     * @param startFloorId          The start floor ID.
     * @param endFloorId            The end floor ID.
     * @param accessibleOnly        Flag indicating if only accessible paths are taken into account.
     * @param excludedPointsForRoute Points to exclude from the route.
     * @return Router for found route or null if no route found.
     */
    Router findRoutes(LatLng start, LatLng end, long startFloorId, long endFloorId, boolean accessibleOnly,
                              LongSparseArray<NetworkPoint> excludedPointsForRoute) {
        if (points.size() == 0) {
            PwLog.error(TAG, "Can't route when array of points is empty", null);
            return null;
        }

        NetworkPoint startPoint = new NetworkPoint();
        startPoint.id = CUSTOM_START_POINT_ID;
        startPoint.floorId = startFloorId;
        startPoint.buildingId = this.points.get(this.points.keyAt(points.size() - 1)).buildingId;
        startPoint.location = new NetworkLocation(start.latitude, start.longitude);

        NetworkPoint endPoint = new NetworkPoint();
        endPoint.id = CUSTOM_END_POINT_ID;
        endPoint.floorId = endFloorId;
        endPoint.buildingId = this.points.get(this.points.keyAt(points.size() - 1)).buildingId;
        endPoint.location = new NetworkLocation(end.latitude, end.longitude);

        // Both lookups run before the check; a floor without points on either side gives null.
        long startPointID = findClosestPoint(points, startFloorId, start);
        long endPointID = findClosestPoint(points, endFloorId, end);

        if (startPointID == -1 || endPointID == -1) {
            return null;
        }

        RouteOptions route = calculateRoute(startPointID, endPointID, accessibleOnly, excludedPointsForRoute);
        if (route == null) {
            return null;
        }

        List<PointOptions> points = route.getPoints();
        points.add(0, NetworkTranslator.toPointOptions(startPoint));
        points.add(NetworkTranslator.toPointOptions(endPoint));

        return createRouter(route, points);
    }

    /**
     * @return List with all building points.
     */
    private List<PointOptions> allPoints() {
        // Rebuilt on each call; empty if building data was never set.
        ArrayList<PointOptions> points = new ArrayList<>();

        if (pointsList != null) {
            for (NetworkPoint point : pointsList) {
                points.add(NetworkTranslator.toPointOptions(point));
            }
        }

        return points;
    }

    /**
     * Checks if point should be excluded from route.
     *
     * @param point  Point to check for exclusion.
     * @param excluded Array of points to exclude.
     * @return True if point should be excluded, false otherwise.
     */
    boolean shouldExcludePoint(NetworkPoint point, LongSparseArray<NetworkPoint> excluded) {
        // A null point, or no exclusions, means the point is kept.
        if (point == null) {
            return false;
        }

        if (excluded == null || excluded.size() == 0) {
            return false;
        }

        // Matches by equals rather than by key, so the exclusion array's keys don't matter. The
        // cost is one scan per point checked.
        for (int index = 0; index < excluded.size(); ++index) {
            if (point.equals(excluded.valueAt(index))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a new array and leaves the member array untouched; the parameter holds the
     * exclusions. A null member array gives an empty result, and the work is points × exclusions
     * comparisons.
     */
    LongSparseArray<NetworkPoint> getPointsWithExclusions(LongSparseArray<NetworkPoint> points) {
        LongSparseArray<NetworkPoint> filteredPoints = new LongSparseArray<>();
        if (this.points != null) {
            for (int index = 0; index < this.points.size(); ++index) {
                NetworkPoint point = this.points.valueAt(index);
                boolean shouldExclude = shouldExcludePoint(point, points);

                if (!shouldExclude) {
                    filteredPoints.put(this.points.keyAt(index), point);
                }
            }
        }
        return filteredPoints;
    }

    /**
     * Calculates the segment distance and adds the segment to the list of segments. Portal segments get the
     * floor change weight added.
     *
     * @param segment Segment to add
     */
    private void addSegment(NetworkSegment segment) {
        // Endpoints are looked up by id, so distances come from the network array.
        NetworkPoint start = points.get(segment.startPointId);
        NetworkPoint end = points.get(segment.endPointId);

        if (start == null || end == null) {
            PwLog.error(TAG, "Unknown start or end point ids for segment: " + segment, null);
            return;
        }

        NetworkLocation startLocation = start.location;
        NetworkLocation endLocation = end.location;

        // distanceBetween writes the distance in meters to index 0. The buffer is shared, so
        // addSegment calls must not overlap.
        Location.distanceBetween(startLocation.latitude, startLocation.longitude, endLocation.latitude,
                endLocation.longitude, distanceResult);

        segment.distance = distanceResult[0];
        if (segment.isPortal) {
            // A portal's cost is its horizontal distance plus 90. Stacked points 0 m apart cost 90
            // and points 4.2 m apart cost 94.2, so a floor change never looks free.
            segment.distance += FLOOR_CHANGE_WEIGHT;
        }
        segments.add(segment);
    }

    private NetworkSegment reverseSegment(NetworkSegment segment) {
        NetworkSegment reversed = new NetworkSegment(segment.endPointId, segment.startPointId, segment.distance);
        reversed.isActive = segment.isActive;
        reversed.floorId = segment.floorId;
        return reversed;
    }
}
