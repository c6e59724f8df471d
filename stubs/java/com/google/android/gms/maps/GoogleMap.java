// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services Maps), written for this
// build: the real map is a renderer that needs Google Play services. This one draws nothing; it
// keeps the camera and the markers, lines, shapes and tile overlays the code adds, and tells the
// camera listener and animation callbacks as the real map would.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/** The map shown in a SupportMapFragment's view; use it on the main thread. */
public class GoogleMap {

    /** Told on the main thread after the camera has moved (once, at the end of an animation). */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /** Told whether a camera animation ran to its end or was cut off by another camera move. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    // What is on the map, in the order it was added.
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Polygon> polygons = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    final List<TileOverlay> tileOverlays = new ArrayList<>();

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private OnCameraChangeListener cameraChangeListener;
    private boolean cameraChangePosted;
    private Runnable animation;
    private CancelableCallback animationCallback;

    GoogleMap(View view) {
        this.view = view;
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(resolve(update));
    }

    /** Reaches the new camera after durationMs; another camera move before then cancels it. */
    public final void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition target = resolve(update);
        animationCallback = callback;
        animation = new Runnable() {
            @Override public void run() {
                animation = null;
                animationCallback = null;
                setCamera(target);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        mainHandler.postDelayed(animation, Math.max(0, durationMs));
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public final Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public final Polygon addPolygon(PolygonOptions options) {
        return new Polygon(options, polygons);
    }

    public final Circle addCircle(CircleOptions options) {
        return new Circle(options, circles);
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        return new TileOverlay(options, tileOverlays);
    }

    /** There are no indoor maps to show here; answers that the setting was taken. */
    public final boolean setIndoorEnabled(boolean enabled) {
        return true;
    }

    /** There is no my-location layer to show here. */
    public final void setMyLocationEnabled(boolean enabled) {
    }

    private CameraPosition resolve(CameraUpdate update) {
        return update.change.apply(camera, width(), height(), density());
    }

    private void cancelAnimation() {
        if (animation != null) {
            CancelableCallback callback = animationCallback;
            mainHandler.removeCallbacks(animation);
            animation = null;
            animationCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /** Sets the camera (zoom kept within the map's range) and tells the listener on the next turn of the main loop. */
    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        if (!cameraChangePosted) {
            cameraChangePosted = true;
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    cameraChangePosted = false;
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChange(camera);
                    }
                }
            });
        }
    }

    // The map view's size; before the view is laid out, the screen's.
    private int width() {
        int width = view.getWidth();
        return width > 0 ? width : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        int height = view.getHeight();
        return height > 0 ? height : view.getResources().getDisplayMetrics().heightPixels;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}
