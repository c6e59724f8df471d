/*
 * Decides which points show their text label, using on-screen rectangles from the map's current
 * projection. A label is hidden if it overlaps another point's icon, and then among surviving
 * labels that overlap each other, some are hidden too. Each decision goes through
 * Point.setShowText, which also updates that point's markers.
 */
package com.dorvofen.mapping.model;

import android.graphics.PointF;
import android.graphics.Rect;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.Projection;
import com.dorvofen.mapping.DorvofenMap;

import java.util.List;

public final class OcclusionCalculator {

    private OcclusionCalculator() {
        // Prevent instantiation
    }

    /**
     * Calculates the occlusion of markers for the given points. Will hide any overlapping text for any
     * overlapping points.
     *
     * @param map    The {@link DorvofenMap} that the points exist on.
     * @param points The points to calculate the occlusion for.
     */
    public static void calculate(DorvofenMap map, List<Point> points) {
        Projection projection = map.getMap().getProjection();
        // Screen rectangles keyed by point id; points sharing an id overwrite each other's entry.
        LongSparseArray<Rect> mapMarkerBounds = new LongSparseArray<>(points.size());
        LongSparseArray<Rect> textMarkerBounds = new LongSparseArray<>(points.size());

        for (Point point : points) {
            android.graphics.Point position = projection.toScreenLocation(point.getLocation());
            Rect markerBounds = point.getMapMarkerBounds();
            PointF anchor = point.getMapMarkerAnchor();

            // The anchor fractions shift the bitmap so the anchor sits on the projected position:
            // position (100,200), a 40x60 bitmap and anchor (0.5,0.5) give Rect(80,170,120,230).
            mapMarkerBounds.put(
                    point.getId(),
                    new Rect(
                            position.x - (int) (markerBounds.width() * anchor.x),
                            position.y - (int) (markerBounds.height() * anchor.y),
                            position.x + markerBounds.width() - (int) (markerBounds.width() * anchor.x),
                            position.y + markerBounds.height() - (int) (markerBounds.height() * anchor.y)
                    )
            );

            markerBounds = point.getTextMarkerBounds();
            anchor = point.getTextMarkerAnchor();

            textMarkerBounds.put(
                    point.getId(),
                    new Rect(
                            position.x - (int) (markerBounds.width() * anchor.x),
                            position.y - (int) (markerBounds.height() * anchor.y),
                            position.x + markerBounds.width() - (int) (markerBounds.width() * anchor.x),
                            position.y + markerBounds.height() - (int) (markerBounds.height() * anchor.y)
                    )
            );
        }

        // Hide text when it overlaps another marker
        for (Point point : points) {
            // This pass sets every point's flag, so a label hidden in a previous call can be shown
            // again.
            boolean occluded = false;

            for (Point point2 : points) {
                if (point != point2) {
                    if (textMarkerBounds.get(point.getId()).intersect(mapMarkerBounds.get(point2.getId()))) {
                        occluded = true;
                        break;
                    }
                }
            }

            point.setShowText(!occluded);
        }

        // Hide text when it overlaps another text
        for (Point point : points) {
            // Labels already hidden by the first pass neither compete nor block others here.
            if (!point.isShowText()) {
                continue;
            }

            for (Point point2 : points) {
                if (point != point2) {
                    if (point2.isShowText()) {
                        // Visiting order settles ties: if A comes before B and their labels
                        // overlap, A is hidden, then B no longer sees A as shown and keeps its
                        // label.
                        if (textMarkerBounds.get(point.getId()).intersect(textMarkerBounds.get(point2.getId()))) {
                            point.setShowText(false);
                            break;
                        }
                    }
                }
            }
        }
    }

}
