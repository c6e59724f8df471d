/*
 * Finds a route between two network points over directed, weighted segments and turns it into a
 * RouteOptions with points, steps and maneuvers. Callers supply points, segments, endpoints and
 * flags through chained setters, then call calculate, either directly or on a background task.
 * When next-hop matrices exist, from calculateShortestPaths or setPaths, and no points are
 * excluded, the route is read from those matrices. Otherwise Dijkstra's algorithm runs over
 * instance-level distance, predecessor and settled sets, which every calculation on the same
 * object shares.
 */
package com.dorvofen.mapping.manager;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

import com.dorvofen.core.PwLog;
import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.RouteManeuverOptions;
import com.dorvofen.mapping.model.RouteOptions;
import com.dorvofen.mapping.model.RouteStepOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  Internal class to calculate a route based on the network model loaded
 */
final class RouteCalculator {

    private static final String TAG = "RouteCalculator";

    /**
     * When true, routes only step onto points whose isAccessible flag is set.
     */
    private boolean accessibleOnly = false;
    private NetworkPoint startPoint;
    private NetworkPoint endPoint;
    private List<NetworkSegment> segments;
    private List<NetworkPoint> pointList;
    private LongSparseArray<NetworkPoint> points;
    /**
     * Maps each point id to its index in pointList; that index is the row and column used in next
     * and nextAccessible.
     */
    private LongSparseArray<Integer> idIndexMap;
    private final Set<NetworkPoint> settledNodes = new HashSet<>();
    private final Set<NetworkPoint> unSettledNodes = new HashSet<>();
    private final Map<NetworkPoint, NetworkPoint> predecessors = new ArrayMap<>();
    private final Map<NetworkPoint, Float> distance = new ArrayMap<>();

    /**
     * Points Dijkstra may reach but never settles, so no route passes through them; a non-null
     * value forces the Dijkstra path.
     */
    private LongSparseArray<NetworkPoint> excludedPoints = null;

    /**
     * next[i][j] is the index of the point just before j on the shortest path from i, or -1 when
     * there is none; nextAccessible is the same over accessible points only.
     */
    private int[][] next, nextAccessible;

    private boolean landmarksEnabled = false;

    public RouteCalculator() {
    }

    /**
     * Every loaded point converted to PointOptions, passed to ManeuverHelper alongside the route;
     * the list is empty when points() was never called.
     */
    private List<PointOptions> allPoints() {
        List<PointOptions> allPoints = new ArrayList<>();
        if (pointList != null) {
            for (NetworkPoint p : pointList) {
                PointOptions point = NetworkTranslator.toPointOptions(p);
                allPoints.add(point);
            }
        }
        return allPoints;
    }

    private RouteOptions execute() {
        // The matrices cannot account for excluded points, and they exist for a mode only after
        // being built or set, so either gap falls back to Dijkstra.
        if ((!accessibleOnly && next == null) || (accessibleOnly && nextAccessible == null) || excludedPoints != null) {
            // either we use the old way of calculating a path
            return executeDijkstras();
        } else {
            // using the faster path calculation
            List<NetworkPoint> path;
            if (accessibleOnly) {
                path = getAccessiblePath(startPoint.id, endPoint.id);
            } else {
                path = getPath(startPoint.id, endPoint.id);
            }
            // A null path means the matrix holds -1 for this pair.
            if (path == null) return null;
            List<PointOptions> points = new ArrayList<>();
            // getPath returns points end first, so walking backwards yields start-to-end order.
            for (int i = path.size() - 1; i >= 0; i--) {
                points.add(NetworkTranslator.toPointOptions(path.get(i)));
            }
            List<RouteStepOptions> steps = ManeuverHelper.createSteps(points);
            List<RouteManeuverOptions> maneuvers = ManeuverHelper.createManeuvers(steps, allPoints(), landmarksEnabled);
            // Here the accessible flag reports the requested mode rather than checking each point,
            // as the Dijkstra branch does.
            return new RouteOptions()
                    .startPointId(startPoint.id)
                    .endPointId(endPoint.id)
                    .isAccessible(accessibleOnly)
                    .points(points)
                    .steps(steps)
                    .maneuvers(maneuvers);
        }
    }

    private RouteOptions executeDijkstras() {

        // Clears state from any earlier run on this instance before seeding the start point at
        // distance zero.
        settledNodes.clear();
        unSettledNodes.clear();
        distance.clear();
        predecessors.clear();
        distance.put(startPoint, 0.0f);
        unSettledNodes.add(startPoint);
        while (unSettledNodes.size() > 0) {
            NetworkPoint node = getMinimum(unSettledNodes);
            // Only excluded points are left unsettled; none of them may be routed through.
            if (node == null) break;
            settledNodes.add(node);
            unSettledNodes.remove(node);
            findMinimalDistance(node);
        }

        LinkedList<NetworkPoint> path = new LinkedList<>();
        // The walk stops at the first point without a predecessor, normally the start, so the list
        // is built end first. A start equal to the end has no predecessor, so that case returns
        // null.
        NetworkPoint step = endPoint;
        // Check if a path exists
        if (predecessors.get(step) == null) {
            return null;
        }
        path.add(step);
        while (predecessors.get(step) != null) {
            step = predecessors.get(step);
            path.add(step);
        }
        // Put it into the correct order
        boolean isAccessible = true;
        List<PointOptions> points = new ArrayList<>();
        for (int i = path.size() - 1; i >= 0; i--) {
            PointOptions p = NetworkTranslator.toPointOptions(path.get(i));
            isAccessible &= p.isAccessible();
            points.add(p);
        }
        List<RouteStepOptions> steps = ManeuverHelper.createSteps(points);
        List<RouteManeuverOptions> maneuvers = ManeuverHelper.createManeuvers(steps, allPoints(), landmarksEnabled);
        return new RouteOptions()
                .startPointId(startPoint.id)
                .endPointId(endPoint.id)
                .isAccessible(isAccessible)
                .points(points)
                .steps(steps)
                .maneuvers(maneuvers);
    }

    /**
     * Relaxes each unsettled neighbour: a shorter distance through node replaces the stored one
     * and records node as its predecessor. Example: node at 4, segment of 3, neighbour stored at
     * 10, so the neighbour becomes 7. In accessible mode an inaccessible neighbour is never given
     * a distance, so it is never queued.
     */
    private void findMinimalDistance(NetworkPoint node) {
        List<NetworkPoint> adjacent = getNeighbors(node);
        for (NetworkPoint target : adjacent) {
            float d = getShortestDistance(node) + getDistance(node, target);
            if ((!accessibleOnly || target.isAccessible) && Float.compare(getShortestDistance(target), d) > 0) {
                distance.put(target, d);
                predecessors.put(target, node);
                unSettledNodes.add(target);
            }
        }
    }

    private List<NetworkPoint> getAccessiblePath(long startPointId, long endPointId) {
        List<NetworkPoint> path = new ArrayList<>();
        int startPoint = idIndexMap.get(startPointId);
        int endPoint = idIndexMap.get(endPointId);
        // If there is no path from u to v, return null
        if (nextAccessible[startPoint][endPoint] == -1) {
            PwLog.warnDebug(TAG, "ERROR, there is no path from " + startPointId + " to " + endPointId);
            return null;
        }
        while (startPoint != endPoint) {
            path.add(pointList.get(endPoint));
            endPoint = nextAccessible[startPoint][endPoint];
        }
        path.add(pointList.get(startPoint));
        return path;
    }

    /**
     * Linear scan for the directed segment from node to target; the first match wins if duplicates
     * exist. Targets only come from getNeighbors, which reads the same segment list.
     */
    private float getDistance(NetworkPoint node, NetworkPoint target) {
        for (NetworkSegment segment : segments) {
            if (segment.startPointId == node.id && segment.endPointId == target.id) {
                return segment.distance;
            }
        }
        throw new RuntimeException("Shouldn't happen");
    }

    /**
     * Linear scan for the unsettled point with the smallest known distance, skipping excluded ids;
     * ties keep the first seen, and null comes back when every candidate is excluded.
     */
    private NetworkPoint getMinimum(Set<NetworkPoint> vertices) {
        NetworkPoint minimum = null;
        LongSparseArray<NetworkPoint> checkPoints = new LongSparseArray<>();
        if (excludedPoints != null) {
            checkPoints = excludedPoints;
        }
        for (NetworkPoint vertex : vertices) {
            if (checkPoints.get(vertex.id, null) == null
                    && (minimum == null || getShortestDistance(vertex) < getShortestDistance(minimum))) {
                minimum = vertex;
            }
        }
        return minimum;
    }

    /**
     * Segments are directed, so only those starting at node count; each call scans the whole
     * segment list.
     */
    private List<NetworkPoint> getNeighbors(NetworkPoint node) {
        List<NetworkPoint> neighbors = new ArrayList<>();
        for (NetworkSegment segment : segments) {
            NetworkPoint point = points.get(segment.endPointId);
            if (segment.startPointId == node.id && !isSettled(point)) {
                neighbors.add(point);
            }
        }
        return neighbors;
    }

    /**
     * Rebuilds the route from the end: each step looks up the point before the current one on the
     * path from start. Example: next[0][3]=2 and next[0][2]=0 give [3, 2, 0]. Both ids must be
     * among those given to points().
     */
    private List<NetworkPoint> getPath(long startPointId, long endPointId) {
        List<NetworkPoint> path = new ArrayList<>();
        int startPoint = idIndexMap.get(startPointId);
        int endPoint = idIndexMap.get(endPointId);
        // If there is no path from u to v, return null
        if (next[startPoint][endPoint] == -1) {
            PwLog.warnDebug(TAG, "Error, there is no path from " + startPointId + " to " + endPointId);
            return null;
        }
        while (startPoint != endPoint) {
            path.add(pointList.get(endPoint));
            endPoint = next[startPoint][endPoint];
        }
        path.add(pointList.get(startPoint));
        return path;
    }

    /**
     * Points not yet reached read as Float.MAX_VALUE, which getMinimum and findMinimalDistance
     * treat as larger than any reachable distance.
     */
    private float getShortestDistance(NetworkPoint node) {
        Float d = distance.get(node);
        // assign infinity value if no distance
        return (d == null) ? Float.MAX_VALUE : d;
    }

    private boolean isSettled(NetworkPoint vertex) {
        return settledNodes.contains(vertex);
    }

    public RouteCalculator accessibleOnly(boolean accessibleOnly) {
        this.accessibleOnly = accessibleOnly;
        return this;
    }

    /**
     * Calculate a route
     *
     * @return a list of directions to follow for the trip
     */
    public RouteOptions calculate() {
        if (startPoint != null && endPoint != null) {
            return execute();
        }
        return null;
    }

    /**
     * Calculate a route asynchronously.
     * Outcome of the route is returned via the callback passed into this function.
     */
    @SuppressLint("StaticFieldLeak")
    public void calculate(final Callback<RouteOptions> callback) {
        // calculate runs on the task's background thread and the callback runs in onPostExecute on
        // the main thread; any null result, including unset endpoints or no path, goes to
        // onFailure.
        new AsyncTask<Void, Void, RouteOptions>() {
            @Override
            protected RouteOptions doInBackground(Void... voids) {
                return calculate();
            }

            @Override
            protected void onPostExecute(RouteOptions directions) {
                if (directions == null) {
                    callback.onFailure(new Exception("Failed to create routes"));
                } else {
                    callback.onSuccess(directions);
                }
            }
        }.execute();
    }

    /**
     * Floyd Warshall algorithm implementation to find all shortest paths between points
     *
     * @return the RouteCalculator
     */
    RouteCalculator calculateShortestPaths() {
        // Needs points() and segments() first; the matrices are n by n for n points, and the
        // triple loop below is cubic in n.
        final float[][] distance = new float[points.size()][points.size()];
        next = new int[points.size()][points.size()];
        final float[][] pathAccessibile = new float[points.size()][points.size()];
        nextAccessible = new int[points.size()][points.size()];
        // Init
        for (float[] row : distance) {
            Arrays.fill(row, Float.POSITIVE_INFINITY);
        }
        for (float[] row : pathAccessibile) {
            Arrays.fill(row, Float.POSITIVE_INFINITY);
        }
        for (int i = 0; i < distance.length; i++) {
            distance[i][i] = 0;
            pathAccessibile[i][i] = 0;
        }
        for (NetworkSegment segment : segments) {
            // Initialize the graph with segments
            int start = idIndexMap.get(segment.startPointId);
            int end = idIndexMap.get(segment.endPointId);
            // A later duplicate segment for the same pair overwrites the earlier distance.
            distance[start][end] = segment.distance;
            NetworkPoint startPoint = pointList.get(start);
            NetworkPoint endPoint = pointList.get(end);
            // An accessible edge needs both ends accessible, so the accessible matrix only holds
            // edges that the full one also has.
            if (startPoint.isAccessible && endPoint.isAccessible) {
                pathAccessibile[start][end] = segment.distance;
            }
        }
        for (int i = 0; i < next.length; i += 1) {
            for (int j = 0; j < next.length; j += 1) {
                // If there is an edge between i and j
                if (i != j && distance[i][j] != Float.POSITIVE_INFINITY) {
                    // For a direct edge the point before j is i itself; the diagonal and missing
                    // edges get -1.
                    next[i][j] = i;
                    nextAccessible[i][j] = pathAccessibile[i][j] != Float.POSITIVE_INFINITY ? i : -1;
                } else {
                    next[i][j] = -1;
                    nextAccessible[i][j] = -1;
                }
            }
        }
        // Relax all the edges
        for (int k = 0; k < pointList.size(); k++) {
            for (int i = 0; i < pointList.size(); i++) {
                for (int j = 0; j < pointList.size(); j++) {
                    // If vertex k is on a shorter path from i to j,
                    // then update the path.
                    float throughK = distance[i][k] + distance[k][j];
                    // Infinity plus anything stays infinite, so unreachable legs never win.
                    // Example: edges 0 to 1 of 2 and 1 to 2 of 3 with k=1 give distance[0][2]=5
                    // and next[0][2]=next[1][2]=1.
                    if (throughK < distance[i][j]) {
                        distance[i][j] = throughK;
                        // The point before j on the i-to-j path becomes the one before j on the
                        // k-to-j path.
                        next[i][j] = next[k][j];
                    }
                    // do same for the accessibility
                    // todo: rename pathAccessible. it is really the distance
                    float throughA = pathAccessibile[i][k] + pathAccessibile[k][j];
                    if (throughA < pathAccessibile[i][j]) {
                        pathAccessibile[i][j] = throughA;
                        nextAccessible[i][j] = nextAccessible[k][j];
                    }
                }
            }
        }
        return this;
    }

    public RouteCalculator enableLandmarks(boolean enable) {
        landmarksEnabled = enable;
        return this;
    }

    public RouteCalculator endPoint(NetworkPoint endPoint) {
        this.endPoint = endPoint;
        return this;
    }

    public RouteCalculator excludedPoints(LongSparseArray<NetworkPoint> points) {
        excludedPoints = points;
        return this;
    }

    /**
     * LongSparseArray keeps its keys sorted, so indices follow ascending point id; matrices given
     * to setPaths must use that same order.
     */
    public RouteCalculator points(LongSparseArray<NetworkPoint> pointList) {
        points = pointList;
        this.pointList = new ArrayList<>();
        idIndexMap = new LongSparseArray<>();
        for (int i=0; i < pointList.size(); i++) {
            NetworkPoint p = pointList.get(pointList.keyAt(i));
            this.pointList.add(p);
            idIndexMap.put(p.id, i);
        }
        return this;
    }

    /**
     * Points that share an id keep only the last one.
     */
    public RouteCalculator points(Collection<? extends NetworkPoint> pointList) {
        LongSparseArray<NetworkPoint> points = new LongSparseArray<> (pointList.size());
        for (NetworkPoint point : pointList) {
            points.put(point.id, point);
        }
        return points(points);
    }

    /**
     * predecessors is left as it is; executeDijkstras clears all four collections itself on each
     * run.
     */
    public void resetDijkstraState() {
        distance.clear();
        unSettledNodes.clear();
        settledNodes.clear();
    }

    /**
     * Copies into a new list so later changes to the caller's list are not seen here.
     */
    public RouteCalculator segments(List<NetworkSegment> segmentList) {
        segments = new ArrayList<>(segmentList.size() * 2);
        segments.addAll(segmentList);
        return this;
    }

    /**
     * The matrices must be indexed in the order points() builds, and they replace any from
     * calculateShortestPaths.
     */
    RouteCalculator setPaths(int[][] nextPath, int[][] nextAccessiblePath) {
        next = nextPath;
        nextAccessible = nextAccessiblePath;
        return this;
    }

    public RouteCalculator startPoint(NetworkPoint startPoint) {
        this.startPoint = startPoint;
        return this;
    }
}
