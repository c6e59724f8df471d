/*
 * Draws location debug markers on the Google Map held by a DorvofenMap and removes them again.
 * Seven dot bitmaps are rasterized once from drawables in the constructor and reused as marker
 * icons. The single-position sources raw, fingerprint, vble, cmx and gps each keep one marker slot
 * that every update replaces. The edge and beacon updates instead replace a whole marker list at
 * once. showDebugDots gates both add methods, and turning it off removes every marker and empties
 * each slot.
 */
package com.dorvofen.mapping.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvofen.location_core.LocationDebugInfo;
import com.dorvofen.mapping.DorvofenMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to manage drawing debug dots on a map.
 */
public class DebugDotManager {

    private DorvofenMap map;

    private Bitmap greenDot;
    private Bitmap orangeDot;
    private Bitmap redDot;
    private Bitmap tealDot;
    private Bitmap purpleDot;
    private Bitmap yellowDot;
    private Bitmap greyDot;

    /**
     * Markers for list updates; each list is rebuilt from scratch on every update for its source.
     */
    private List<Marker> edgeMarkers;
    private List<Marker> greenDotMarkers;
    private List<Marker> redDotMarkers;
    /**
     * One marker per single-position source; null until that source's first dot arrives and again
     * after clearing.
     */
    private Marker rawMarker;
    private Marker vbleMarker;
    private Marker cmxMarker;
    private Marker fingerprintMarker;
    private Marker gpsMarker;

    /**
     * When false, both add methods ignore incoming debug info.
     */
    private boolean showDebugDots;

    DebugDotManager(DorvofenMap map, boolean showDebugDots) {
        this.map = map;
        this.showDebugDots = showDebugDots;
        initDebugDots();
    }

    private void initDebugDots() {
        greenDot = getBitmap(this.map.getContext(), R.drawable.green_dot);
        orangeDot = getBitmap(this.map.getContext(), R.drawable.orange_dot);
        redDot = getBitmap(this.map.getContext(), R.drawable.red_dot);
        tealDot = getBitmap(this.map.getContext(), R.drawable.teal_dot);
        purpleDot = getBitmap(this.map.getContext(), R.drawable.purple_dot);
        yellowDot = getBitmap(this.map.getContext(), R.drawable.yellow_dot);
        greyDot = getBitmap(this.map.getContext(), R.drawable.grey_dot);

        this.edgeMarkers = new ArrayList<>();
        this.greenDotMarkers = new ArrayList<>();
        this.redDotMarkers = new ArrayList<>();
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap for use as a marker
     * icon; a missing drawable yields null.
     */
    private Bitmap getBitmap(Context context, int res) {

        Drawable drawable = ContextCompat.getDrawable(context, res);
        Bitmap bitmap = null;
        Canvas canvas = new Canvas();

        if (drawable != null) {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            drawable.setBounds(0, 0,
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Builds a new Marker for the given position and bitmap, and the result replaces the slot's
     * old value. The previous marker is removed first.
     */
    private Marker updateMarker(Marker m, LocationDebugInfo i, Bitmap b) {
        Marker updatedMarker = null;

        if (m != null) {
            m.remove();
        }

        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(b))
                .position(new LatLng(i.getLatitude(), i.getLongitude()))
                .visible(true)
                .draggable(false);

        updatedMarker = map.getMap().addMarker(options);

        return updatedMarker;
    }

    /**
     * Removes all old markers before adding one per entry, so the list mirrors the latest update;
     * an empty input list leaves no markers for that source.
     */
    private void updateMarkers(List<Marker> markers, List<LocationDebugInfo> lu, Bitmap b) {
        if (!markers.isEmpty()) {
            for (Marker m : markers) {
                m.remove();
            }
        }
        markers.clear();

        for (LocationDebugInfo i : lu) {

            MarkerOptions options = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(b))
                    .position(new LatLng(i.getLatitude(), i.getLongitude()))
                    .draggable(false)
                    .visible(true);

            markers.add(map.getMap().addMarker(options));
        }
    }

    /**
     * Removes every marker from the map and resets each slot to null, so the next update starts
     * fresh.
     */
    private void clearDebugDots() {

        if (!edgeMarkers.isEmpty()) {
            for (Marker m : edgeMarkers) {
                m.remove();
            }
            edgeMarkers.clear();
        }

        if (!greenDotMarkers.isEmpty()) {
            for (Marker m : greenDotMarkers) {
                m.remove();
            }
            greenDotMarkers.clear();
        }

        if (!redDotMarkers.isEmpty()) {
            for (Marker m : redDotMarkers) {
                m.remove();
            }
            redDotMarkers.clear();
        }

        if (rawMarker != null) {
            rawMarker.remove();
            rawMarker = null;
        }

        if (vbleMarker != null) {
            vbleMarker.remove();
            vbleMarker = null;
        }

        if (cmxMarker != null) {
            cmxMarker.remove();
            cmxMarker = null;
        }

        if (fingerprintMarker != null) {
            fingerprintMarker.remove();
            fingerprintMarker = null;
        }

        if (gpsMarker != null) {
            gpsMarker.remove();
            gpsMarker = null;
        }
    }

    /**
     * Add a {@link com.dorvofen.location_core.LocationDebugInfo} marker to the map
     */
    public void addDebugDot(LocationDebugInfo i) {

        // Sources not named below are ignored, and nothing is drawn while debug dots are hidden.
        if (showDebugDots) {
            switch (i.getSource()) {
                case "raw":
                    // Each source has its own colour: raw orange, fingerprint yellow, vble teal,
                    // cmx purple and gps grey.
                    rawMarker = updateMarker(rawMarker, i, orangeDot);
                    break;

                case "fingerprint":
                    fingerprintMarker = updateMarker(fingerprintMarker, i, yellowDot);
                    break;

                case "vble":
                    vbleMarker = updateMarker(vbleMarker, i, tealDot);
                    break;

                case "cmx":
                    cmxMarker = updateMarker(cmxMarker, i, purpleDot);
                    break;

                case "gps":
                    gpsMarker = updateMarker(gpsMarker, i, greyDot);
                    break;
            }
        }
    }

    /**
     * Add a list of {@link com.dorvofen.location_core.LocationDebugInfo}
     * markers to the map. Markers will be drawn differently based on the source of the location info
     */
    public void addDebugDots(List<LocationDebugInfo> list, String source) {
        if (showDebugDots) {
            switch (source) {
                // Edge entries use green dots and beacon entries red; other source names are
                // dropped.
                case "edge":
                    updateMarkers(greenDotMarkers, list, greenDot);
                    break;
                case "beacon":
                    updateMarkers(redDotMarkers, list, redDot);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hiding clears all markers at once; showing again draws nothing until the next debug info
     * arrives.
     */
    public void showDebugDots(boolean shouldShowDebugDots) {
        this.showDebugDots = shouldShowDebugDots;
        if (!this.showDebugDots)
            clearDebugDots();
    }
}
