/*
 * Draws guidance shapes on the map for one entry in a list of route maneuvers. A straight maneuver
 * gets a line ending in an arrowhead at its midpoint, and a turn maneuver that follows it gets a
 * thinner direction line with its own arrowhead. drawManeuver reads stroke widths and color
 * resources from the map's route config and builds each arrowhead triangle through
 * calculateArrowHead. It returns a Maneuver holder whose remove() takes those shapes off the map
 * again. fetchManeverPoints collects a maneuver's coordinates plus neighbouring points, chosen by
 * the maneuver's direction.
 */
package com.dorvofen.mapping.manager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorvofen.mapping.DorvofenMap;
import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.RouteConfig;
import com.dorvofen.mapping.model.RouteManeuverOptions;

import java.util.ArrayList;
import java.util.List;

final class NavigationUtils {

    private static final float MANEUVER_POLYLINE_Z_INDEX = 1.5f;
    private static final float MANEUVER_DIRECTION_POLYLINE_Z_INDEX = 0.5f;

    private static final int MINMIUM_POINTS_TO_SHOW_MANEVER = 3;
    private static final int MINMIUM_DISTANCE_TO_SHOW_MANEVER = 4;
    private static final int MINMIUM_DISTANCE_TO_SHOW_DIRECTION = 3;


    private NavigationUtils() {}

    /**
     * Holds the shapes drawn for one maneuver position. A shape field stays null when drawManeuver
     * did not add that shape, which is why remove() checks each one before removing it.
     */
    static class Maneuver {
        Polyline maneuverLine;
        Polygon maneuverArrow;
        Polyline directionLine;
        Polygon directionArrow;
        RouteManeuverOptions maneuver;
        RouteManeuverOptions direction;
        int position;

        void remove() {
            if (maneuverLine != null) {
                maneuverLine.remove();
            }
            if (maneuverArrow != null) {
                maneuverArrow.remove();
            }
            if (directionLine != null) {
                directionLine.remove();
            }
            if (directionArrow != null) {
                directionArrow.remove();
            }
        }
    }

    /**
     * Calculates center of two latitude-longitude points.
     *
     * @param first  First coordinate
     * @param second Second coordinate
     * @return LatLng that represents a center of two coordinates
     */
    private static LatLng centerOfLatLngs(LatLng first, LatLng second) {
        // Either input being null yields null rather than a partial result.
        if (first == null || second == null) {
            return null;
        }
        // Plain average of the coordinates, for example (10, 20) and (12, 24) give (11, 22).
        return new LatLng((first.latitude + second.latitude) / 2, (first.longitude + second.longitude) / 2);
    }

    /**
     * position must be a valid index into maneuvers, since maneuvers.get(position) runs before any
     * check. Config colors are resource ids and are resolved to actual colors through the map's
     * context.
     */
    public static Maneuver drawManeuver(DorvofenMap map, List<RouteManeuverOptions> maneuvers, int position) {
        RouteConfig config = map.getRouteConfig();
        int maneuverWidth = config.getManeuverStrokeWidth();
        int maneuverColor = ContextCompat.getColor(map.getContext(), config.getManeuverColor());

        int directionWidth = config.getManeuverDirectionStrokeWidth();
        int maneuverDirectionColor = ContextCompat.getColor(map.getContext(), config.getManeuverDirectionColor());

        Maneuver markers = new Maneuver();
        markers.position = position;
        RouteManeuverOptions mneuver = maneuvers.get(position);

        // Only a straight maneuver with at least two points gets a maneuver line and arrow; any
        // other maneuver skips to the direction part below.
        if (mneuver.getPoints().size() > 1 &&
                mneuver.getDirection() == RouteManeuverOptions.Direction.STRAIGHT) {
            markers.maneuver = mneuver;

            List<PointOptions> maneuverPoints = mneuver.getPoints();
            int maneuverEnd = maneuverPoints.size();
            // With more than two points the line stops at the middle index, so 5 points give index
            // 2 and the line covers points 0 to 2. With exactly two points the index is 1. In both
            // cases maneuverEnd - 1 is at least 0.
            if (maneuverPoints.size() > 2) {
                maneuverEnd = maneuverEnd / 2;
            } else maneuverEnd = maneuverEnd - 1;

            // draw the arrow head polygon for the line
            LatLng p1 = maneuverPoints.get(maneuverEnd).getLocation();
            LatLng firstReferencePoint = maneuverPoints.get(maneuverEnd - 1).getLocation();
            // The arrow tip sits on the point at maneuverEnd and points along the segment from the
            // point just before it.
            PolygonOptions arrowOptions = calculateArrowHead(firstReferencePoint, p1, true)
                    .zIndex(MANEUVER_POLYLINE_Z_INDEX)
                    .strokeColor(maneuverColor)
                    .fillColor(maneuverColor);
                markers.maneuverArrow = map.getMap().addPolygon(arrowOptions);
                markers.maneuverArrow.setVisible(true);
                // draw the maneuver line
                PolylineOptions polylineOptions = new PolylineOptions()
                        .width(maneuverWidth)
                        .color(maneuverColor)
                        .zIndex(MANEUVER_POLYLINE_Z_INDEX);
                for (int i = 0; i <= maneuverEnd; i++) {
                    polylineOptions.add(maneuverPoints.get(i).getLocation());
                }
                markers.maneuverLine = map.getMap().addPolyline(polylineOptions);
                markers.maneuverLine.setVisible(true);
        }

        // draw a direction marker if possible and on the next maneuver
        if ((position + 1) >= maneuvers.size()) {
            markers.maneuver = mneuver;
            return markers;
        }
        mneuver = maneuvers.get(position + 1);
        // The direction marker comes from the next maneuver, and only when it is a turn with at
        // least two points and a non-straight direction.
        if (mneuver.isTurnManeuver() &&
                mneuver.getPoints().size() > 1 &&
                mneuver.getDirection() != RouteManeuverOptions.Direction.STRAIGHT) {
            markers.direction = mneuver;

            List<PointOptions> directionPoints = mneuver.getPoints();
            int directionPointsSize = directionPoints.size();
            // The arrow is aimed along the final segment, with its tip on the last direction
            // point.
            LatLng p1 = directionPoints.get(directionPointsSize - 1).getLocation();
            LatLng firstReferencePoint = directionPoints.get(directionPointsSize - 2).getLocation();
            PolygonOptions directionArrow = calculateArrowHead(firstReferencePoint, p1, true)
                    .zIndex(MANEUVER_DIRECTION_POLYLINE_Z_INDEX)
                    .strokeColor(maneuverDirectionColor)
                    .fillColor(maneuverDirectionColor);
                markers.directionArrow = map.getMap().addPolygon(directionArrow);
                markers.directionArrow.setVisible(true);
                // draw the lines that comprise the maneuver direction
                PolylineOptions polylineOptions = new PolylineOptions()
                        .width(directionWidth)
                        .color(maneuverDirectionColor)
                        .zIndex(MANEUVER_DIRECTION_POLYLINE_Z_INDEX);
                // Every point except the last is added. The line then ends at the midpoint of the
                // arrow's base, so it meets the triangle rather than running through to the tip.
                for (int i = 0; i < (directionPoints.size() - 1); i++) {
                    polylineOptions.add(directionPoints.get(i).getLocation());
                }
                // we need to clip the last point of the direction line with the center of the arrow line
                LatLng lastPoint = centerOfLatLngs(directionArrow.getPoints().get(0), directionArrow.getPoints().get(2));
                polylineOptions.add(lastPoint);
                markers.directionLine = map.getMap().addPolyline(polylineOptions);
                markers.directionLine.setVisible(true);
        }
        return markers;
    }

    /**
     * Calculate the polygon shape for the arrowhead that is placed at the terminal of a map polyline
     *
     * @param p0             The first lat/lon
     * @param p1             The second lat/lon and the lat/lon of the actual arrow tip
     * @param shortenPolygon Should the polygon be shorter
     * @return PolygonOptions that represent the arrowhead
     */
    private static PolygonOptions calculateArrowHead(LatLng p0, LatLng p1, boolean shortenPolygon) {
        // just compute a right angle and be done with it
        double headsize = shortenPolygon ? 1.0 : 1.5;
        // headsize is 1.0 when shortenPolygon is true and 1.5 otherwise, in whatever distance
        // units the Utils offset methods use. The heading runs from p0 to p1.
        double headAngle = Utils.computeHeading(p0, p1);

        // The base centre lies headsize behind the tip along the heading. The two corners are then
        // offset by half of headsize at right angles on either side. With headsize 1.0, the base
        // is 1.0 wide and sits 1.0 behind p1.
        LatLng head = Utils.computeOffsetOrigin(p1, headsize, headAngle);
        double rightAngle = Utils.computeHeadingOffset(headAngle, 90f);
        double leftAngle = Utils.computeHeadingOffset(headAngle, -90f);
        LatLng right = Utils.computeOffset(head, headsize / 2, rightAngle);
        LatLng left = Utils.computeOffset(head, headsize / 2, leftAngle);

        // The order right, tip, left is relied on by drawManeuver when it reads base corners 0 and
        // 2.
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.add(right);
        polygonOptions.add(p1);
        polygonOptions.add(left);

        return polygonOptions;
    }

    // collect the points describing a maneuver together with its neighbouring points
    private static List<LatLng> fetchManeverPoints(List<RouteManeuverOptions> maneuvers,
                                                   int position) {
        List<LatLng> points = new ArrayList<>();

        // determine a path (that may be considered linear) within the maneuver
        RouteManeuverOptions maneuver = maneuvers.get(position);
        // A null entry yields an empty list. An index out of range throws before this check is
        // reached.
        if (maneuver == null)
            return points;

        RouteManeuverOptions.Direction direction = maneuver.getDirection();

        // For a turn, up to three points are collected: the last point of the previous maneuver,
        // the first point of this maneuver, and the first point of the next one. Each neighbour is
        // added only if it exists and has points.
        switch (direction) {
            case LEFT:
            case RIGHT:
            case BEAR_LEFT:
            case BEAR_RIGHT:
                if (position > 0) {
                    // add beginning of maneuver
                    RouteManeuverOptions previousManeuver = maneuvers.get(position - 1);
                    int size = previousManeuver.getPoints().size();
                    if (size > 0) {
                        points.add(previousManeuver.getPoints().get(size - 1).getLocation());
                    }
                }

                // add middle of maneuver
                PointOptions pointOptions = maneuver.getPoints().get(0);
                // This throws if a turn maneuver has no points, since get(0) is not guarded.
                points.add(pointOptions.getLocation());

                // add end of maneuver
                if (position < maneuvers.size() - 1) {
                    RouteManeuverOptions nextManeuver = maneuvers.get(position + 1);
                    if (nextManeuver.getPoints().size() > 0) {
                        pointOptions = nextManeuver.getPoints().get(0);
                        points.add(pointOptions.getLocation());
                    }
                }
                break;
            case STRAIGHT:
            default:
                // add all maneuver points
                for (PointOptions point : maneuver.getPoints()) {
                    // Each location is copied into a new LatLng.
                    points.add(new LatLng(point.getLocation().latitude, point.getLocation().longitude));
                }

                // add next maneuver first point
                outer:
                for (int i = position + 1; i < maneuvers.size(); i++) {
                    // Scans forward to the first later maneuver with at least two points and adds
                    // only its second point. Maneuvers with zero or one point are passed over.
                    RouteManeuverOptions futureManeuver = maneuvers.get(i);
                    if (futureManeuver.getPoints().size() > 1) {
                        pointOptions = futureManeuver.getPoints().get(1);
                        points.add(pointOptions.getLocation());
                        break outer;
                    }
                }
                break;
        }

        return points;
    }
}
