/*
 * Turns a RouteOptions description into live route objects, and shows each floor-by-floor step
 * only while its building is showing that step's floor. Either constructor copies the scalar ids,
 * builds points, maneuvers and steps in list order, and registers the route as a floor-change
 * listener on the building of each step that the cache or map can find. Floor changes and
 * setVisible both feed displaySteps, which combines the route-wide visible flag with the last
 * floor seen for each building. remove only clears the step lines.
 */
package com.dorvofen.mapping.model;

import android.content.Context;

import androidx.collection.LongSparseArray;

import com.dorvofen.mapping.LoadedBuildingCache;
import com.dorvofen.mapping.DorvofenMap;

import java.util.ArrayList;
import java.util.List;

public class Route implements Building.OnFloorChangedListener {

    private final List<Point> points;
    private final List<RouteManeuver> maneuvers;
    private final List<RouteStep> steps;

    private long id;
    private long startPointId;
    private long endPointId;
    private boolean isAccessible;
    /**
     * Route-wide display switch, false until setVisible(true); displaySteps ANDs it with the
     * per-step floor match.
     */
    private boolean visible = false;
    /**
     * Last floor id reported for each building id through onFloorChanged; a building with no
     * report yet has no entry, which displaySteps reads as Long.MIN_VALUE.
     */
    private final LongSparseArray<Long> currentFloorByBuilding = new LongSparseArray<>();

    /**
     * Builds steps with the options-only RouteStep constructor, so a route made this way draws no
     * polylines, and setVisible and remove have no effect on any map line.
     */
    public Route(Context context, LoadedBuildingCache buildingCache, RouteOptions options) {
        id = options.getId();
        startPointId = options.getStartPointId();
        endPointId = options.getEndPointId();
        isAccessible = options.isAccessible();

        points = new ArrayList<>(options.getPoints().size());
        for (PointOptions p : options.getPoints()) {
            final Point point = new Point(context, p);

            points.add(point);
        }

        maneuvers = new ArrayList<>(options.getManeuvers().size());
        for (RouteManeuverOptions m : options.getManeuvers()) {
            final RouteManeuver maneuver = new RouteManeuver(context, m);
            maneuvers.add(maneuver);
        }

        steps = new ArrayList<>(options.getSteps().size());
        for (RouteStepOptions s : options.getSteps()) {
            final RouteStep step = new RouteStep(s);
            steps.add(step);

            // Registration happens once per step rather than once per distinct building, and it is
            // skipped when the cache returns null, so the floor of such a step is never recorded.
            final Building building = buildingCache.getBuilding(step.getBuildingId());
            if (building != null) {
                building.addOnFloorChangedListener(this);
            }
        }
    }

    /**
     * Unlike the Context constructor, RouteStep(map, s) adds each step's polyline to the map
     * during construction.
     */
    public Route(DorvofenMap map, RouteOptions options) {
        id = options.getId();
        startPointId = options.getStartPointId();
        endPointId = options.getEndPointId();
        isAccessible = options.isAccessible();

        points = new ArrayList<>(options.getPoints().size());
        for (PointOptions p : options.getPoints()) {
            final Point point = new Point(map, p);

            points.add(point);
        }

        maneuvers = new ArrayList<>(options.getManeuvers().size());
        for (RouteManeuverOptions m : options.getManeuvers()) {
            final RouteManeuver maneuver = new RouteManeuver(map, m);
            maneuvers.add(maneuver);
        }

        steps = new ArrayList<>(options.getSteps().size());
        for (RouteStepOptions s : options.getSteps()) {
            final RouteStep step = new RouteStep(map, s);
            steps.add(step);

            final Building building = map.getBuilding(step.getBuildingId());
            if (building != null) {
                building.addOnFloorChangedListener(this);
            }
        }
    }

    /**
     * Shows a step only when the route is visible and its building's last reported floor equals
     * the step's floor. Example: visible is true and building 5 last reported floor 12; a step on
     * floor 12 is shown, a step on floor 13 is hidden, and a step in a building that never
     * reported matches only a floor id of Long.MIN_VALUE.
     */
    private void displaySteps() {
        for (RouteStep step : steps) {
            final long buildingId = step.getBuildingId();
            final long buildingFloorId = currentFloorByBuilding.get(buildingId, Long.MIN_VALUE);
            final boolean isFloorVisible = buildingFloorId == step.getFloorId();

            step.setVisible(visible && isFloorVisible);
        }
    }

    public long getEndPointId() {
        return endPointId;
    }

    public long getId() {
        return id;
    }

    public List<RouteManeuver> getManeuvers() {
        return maneuvers;
    }

    public List<Point> getPoints() {
        return points;
    }

    public long getStartPointId() {
        return startPointId;
    }

    public List<RouteStep> getSteps() {
        return steps;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    @Override
    public void onFloorChanged(Building building, long floorId) {
        currentFloorByBuilding.put(building.getId(), floorId);

        displaySteps();
    }
    
    /**
     * Removes each step's polyline from the map; steps built without a line skip the removal.
     */
    public void remove() {
        for (RouteStep step : steps) {
            step.remove();
        }
    }

    /**
     * Stores the flag before calling displaySteps because displaySteps reads it; before any floor
     * change arrives, only steps whose floor id is Long.MIN_VALUE can become visible.
     */
    public void setVisible(boolean isRouteVisible) {
        visible = isRouteVisible;
        displaySteps();
    }

}
