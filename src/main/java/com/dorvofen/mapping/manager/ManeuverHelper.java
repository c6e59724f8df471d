package com.dorvofen.mapping.manager;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.dorvofen.mapping.model.LandmarkManeuverOptions;
import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.RouteManeuverOptions;
import com.dorvofen.mapping.model.RouteStepOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits a route's points into steps and maneuvers.
 *
 * A step is a run of consecutive points on one floor of one building. Within a step the
 * maneuvers alternate: a STRAIGHT maneuver runs from one turn point to the next, and a turn
 * maneuver (LEFT, RIGHT, BEAR_LEFT or BEAR_RIGHT) holds the point before the turn, the turn point
 * and the point after it, so its last two points give the new direction, which it faces. A
 * FLOOR_CHANGE maneuver joins the last point of a step to the first point of the next one and
 * carries the floor being entered, so a route that ends at a portal ends with a FLOOR_CHANGE.
 */
final class ManeuverHelper {

    /**
     * Turns of less than this many degrees count as going straight on.
     */
    private static final double STRAIGHT_ANGLE = 20;

    /**
     * Turns of less than this many degrees are a bear left or right, sharper ones a left or right.
     */
    private static final double BEAR_ANGLE = 60;

    /**
     * Named points within this many meters of a turn point are its landmarks.
     */
    private static final double LANDMARK_RADIUS = 10;

    /**
     * A landmark this close to the turn point is at the turn.
     */
    private static final double LANDMARK_AT_RADIUS = 2;

    private ManeuverHelper() {
    }

    /**
     * Groups consecutive points on the same building and floor into steps, indexed from 0.
     */
    static List<RouteStepOptions> createSteps(List<PointOptions> points) {
        List<RouteStepOptions> steps = new ArrayList<>();
        List<PointOptions> stepPoints = new ArrayList<>();
        PointOptions first = null;
        for (PointOptions point : points) {
            if (first != null && (point.getFloorId() != first.getFloorId()
                    || point.getBuildingId() != first.getBuildingId())) {
                steps.add(new RouteStepOptions(steps.size(), first.getBuildingId(), first.getFloorId(), stepPoints));
                stepPoints = new ArrayList<>();
                first = null;
            }
            if (first == null) {
                first = point;
            }
            stepPoints.add(point);
        }
        if (first != null) {
            steps.add(new RouteStepOptions(steps.size(), first.getBuildingId(), first.getFloorId(), stepPoints));
        }
        return steps;
    }

    /**
     * Builds the maneuvers of the steps, indexed in route order.
     *
     * @param steps            the route's steps, from {@link #createSteps(List)}
     * @param allPoints        every point of the building, searched for landmarks
     * @param landmarksEnabled whether turns get the named points near them as landmarks
     */
    static List<RouteManeuverOptions> createManeuvers(List<RouteStepOptions> steps, List<PointOptions> allPoints,
                                                      boolean landmarksEnabled) {
        List<RouteManeuverOptions> maneuvers = new ArrayList<>();
        for (int s = 0; s < steps.size(); s++) {
            RouteStepOptions step = steps.get(s);
            if (s > 0) {
                RouteStepOptions previous = steps.get(s - 1);
                List<PointOptions> portal = new ArrayList<>();
                portal.add(previous.getPoints().get(previous.getPoints().size() - 1));
                portal.add(step.getPoints().get(0));
                maneuvers.add(maneuver(maneuvers.size(), step.getFloorId(), portal)
                        .direction(RouteManeuverOptions.Direction.FLOOR_CHANGE)
                        .portalManeuver(true));
            }
            addStepManeuvers(maneuvers, step, allPoints, landmarksEnabled);
        }
        return maneuvers;
    }

    private static void addStepManeuvers(List<RouteManeuverOptions> maneuvers, RouteStepOptions step,
                                         List<PointOptions> allPoints, boolean landmarksEnabled) {
        List<PointOptions> points = step.getPoints();
        if (points.size() < 2) {
            return;
        }
        int start = 0;
        // The start of the last segment of nonzero length, and its heading.
        int from = -1;
        double incoming = 0;
        for (int i = 1; i < points.size(); i++) {
            // A point at the same place as the one before it doesn't change the direction.
            if (distance(points.get(i - 1), points.get(i)) == 0) {
                continue;
            }
            double heading = heading(points.get(i - 1), points.get(i));
            RouteManeuverOptions.Direction direction = from < 0 ? RouteManeuverOptions.Direction.STRAIGHT
                    : direction(Utils.wrap(heading - incoming));
            int before = from;
            from = i - 1;
            incoming = heading;
            if (direction == RouteManeuverOptions.Direction.STRAIGHT) {
                continue;
            }
            int turn = i - 1;
            maneuvers.add(maneuver(maneuvers.size(), step.getFloorId(), points.subList(start, turn + 1)));
            RouteManeuverOptions turnManeuver = maneuver(maneuvers.size(), step.getFloorId(),
                    Arrays.asList(points.get(before), points.get(turn), points.get(i)))
                    .direction(direction)
                    .turnManeuver(true)
                    .bearing((float) ((heading + 360) % 360));
            if (landmarksEnabled) {
                turnManeuver.landmarkManeuverOptions(landmarks(points.get(before), points.get(turn), allPoints));
            }
            maneuvers.add(turnManeuver);
            start = turn;
        }
        maneuvers.add(maneuver(maneuvers.size(), step.getFloorId(), points.subList(start, points.size())));
    }

    /**
     * A STRAIGHT maneuver over the points, facing from the first point to the second.
     */
    private static RouteManeuverOptions maneuver(int index, long floorId, List<PointOptions> points) {
        double distance = 0;
        for (int i = 1; i < points.size(); i++) {
            distance += distance(points.get(i - 1), points.get(i));
        }
        float bearing = points.size() < 2 ? 0 : (float) ((heading(points.get(0), points.get(1)) + 360) % 360);
        return new RouteManeuverOptions()
                .index(index)
                .floorId(floorId)
                .distance(distance)
                .bearing(bearing)
                .direction(RouteManeuverOptions.Direction.STRAIGHT)
                .points(points);
    }

    /**
     * The kind of turn for a change of heading, positive to the right.
     */
    private static RouteManeuverOptions.Direction direction(double turn) {
        double angle = Math.abs(turn);
        if (angle < STRAIGHT_ANGLE) {
            return RouteManeuverOptions.Direction.STRAIGHT;
        }
        if (angle < BEAR_ANGLE) {
            return turn > 0 ? RouteManeuverOptions.Direction.BEAR_RIGHT : RouteManeuverOptions.Direction.BEAR_LEFT;
        }
        return turn > 0 ? RouteManeuverOptions.Direction.RIGHT : RouteManeuverOptions.Direction.LEFT;
    }

    /**
     * The named points on the turn point's floor within LANDMARK_RADIUS of it, nearest first. A
     * landmark that is the turn point itself is an associated landmark, the others are landmarks;
     * each is at the turn, before it (nearer the point the route comes from) or after it.
     */
    private static List<LandmarkManeuverOptions> landmarks(PointOptions from, PointOptions turn, List<PointOptions> allPoints) {
        List<LandmarkManeuverOptions> landmarks = new ArrayList<>();
        double approach = distance(from, turn);
        for (PointOptions point : allPoints) {
            if (TextUtils.isEmpty(point.getName()) || point.getFloorId() != turn.getFloorId()
                    || point.getLocation() == null) {
                continue;
            }
            double distance = distance(point, turn);
            if (distance > LANDMARK_RADIUS) {
                continue;
            }
            LandmarkManeuverOptions landmark = new LandmarkManeuverOptions(point.getName(), point.getId() == turn.getId()
                    ? LandmarkManeuverOptions.TYPE.ASSOCIATED_LANDMARK : LandmarkManeuverOptions.TYPE.LANDMARK);
            landmark.setDistance(distance);
            if (distance <= LANDMARK_AT_RADIUS) {
                landmark.setPosition(LandmarkManeuverOptions.POSITION.AT);
            } else if (distance(point, from) < approach) {
                landmark.setPosition(LandmarkManeuverOptions.POSITION.BEFORE);
            } else {
                landmark.setPosition(LandmarkManeuverOptions.POSITION.AFTER);
            }
            int at = 0;
            while (at < landmarks.size() && landmarks.get(at).getDistance() <= distance) {
                at++;
            }
            landmarks.add(at, landmark);
        }
        return landmarks;
    }

    private static double distance(PointOptions from, PointOptions to) {
        LatLng a = from.getLocation();
        LatLng b = to.getLocation();
        return Utils.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude);
    }

    private static double heading(PointOptions from, PointOptions to) {
        return Utils.computeHeading(from.getLocation(), to.getLocation());
    }
}
