package com.dorvofen.mapping;

import android.content.Context;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.dorvofen.core.exception.CoreException;
import com.dorvofen.mapping.model.Building;
import com.dorvofen.mapping.model.BuildingOptions;
import com.dorvofen.mapping.model.Route;
import com.dorvofen.mapping.model.RouteConfig;
import com.dorvofen.mapping.model.RouteOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a Dorvofen map wrapping a {@link GoogleMap} object. Camera change
 * callbacks of the map are proxied to the listeners added on this object.
 *
 * @see Building
 */
@SuppressWarnings({"unused"})
public class DorvofenMap {

    /**
     * Dispatcher for the camera change event
     */
    private final static class CameraChangeDispatcher implements GoogleMap.OnCameraChangeListener {
        /**
         * Listeners run in insertion order, and a listener added twice runs twice. Adding a
         * listener from inside a callback throws ConcurrentModificationException.
         */
        private List<GoogleMap.OnCameraChangeListener> listeners = new ArrayList<>();

        public void addListener(GoogleMap.OnCameraChangeListener listener) {
            this.listeners.add(listener);
        }

        public void removeListener(GoogleMap.OnCameraChangeListener listener) {
            this.listeners.remove(listener);
        }

        @Override public void onCameraChange(CameraPosition cameraPosition) {
            for (GoogleMap.OnCameraChangeListener listener : listeners) {
                listener.onCameraChange(cameraPosition);
            }
        }
    }

    private GoogleMap map;
    private CameraChangeDispatcher cameraDispatcher = new CameraChangeDispatcher();
    private Context context;
    private RouteConfig routeConfig = new RouteConfig();

    private final LongSparseArray<Building> buildings = new LongSparseArray<>();

    DorvofenMap(Context context, GoogleMap map) {
        this.map = map;
        // GoogleMap holds a single camera change listener, so this dispatcher must stay installed.
        // Setting another listener through getMap() cuts off every listener added on this object.
        map.setOnCameraChangeListener(cameraDispatcher);
        map.setIndoorEnabled(false /*enabled*/);
        // Stores the application context rather than the caller's, so this object does not keep an
        // Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a {@link Building} with the specific id
     *
     * @param id the building id
     * @return The building with the specified id.  Null if not found.
     */
    public Building getBuilding(long id) {
        return buildings.get(id);
    }

    /**
     * Return the building with the specific id or create it if it doesn't
     * already exist.
     *
     * @param buildingOptions {@link BuildingOptions} The options for this
     *                        building.
     * @return A new or existing {@link Building}
     */
    public Building getOrCreateBuilding(BuildingOptions buildingOptions) throws CoreException {
        Building building = buildings.get(buildingOptions.getId());
        if (building == null) {
            // The building is constructed before it is stored, so a CoreException leaves no entry
            // for this id. An existing building is returned as is, and the passed options are then
            // ignored.
            building = new Building(this, buildingOptions);
            buildings.put(buildingOptions.getId(), building);
        }
        return building;
    }

    /**
     * Returns a {@link Route} with the specific options.
     *
     * @param options the options of the route
     * @return The route with the values of its internal state.
     */
    public Route createRoute(RouteOptions options) {
        return new Route(this, options);
    }

    /**
     * Returns a list of {@link Building}s managed by this map
     */
    public List<Building> getBuildings() {
        // Returns a new list in ascending id order; changing it does not change the buildings held
        // here.
        List<Building> bList = new ArrayList<>(buildings.size());
        for (int i = 0; i < buildings.size(); i++) {
            bList.add(buildings.valueAt(i));
        }
        return bList;
    }

    /**
     * Adds a camera change listener
     *
     * @param listener The camera change listener
     */
    public void addCameraChangeListener(GoogleMap.OnCameraChangeListener listener) {
        cameraDispatcher.addListener(listener);
    }

    /**
     * Removes a camera change listener
     *
     * @param listener The camera change listener
     */
    public void removeCameraChangeListener(GoogleMap.OnCameraChangeListener listener) {
        cameraDispatcher.removeListener(listener);
    }

    /**
     * Adds a building
     *
     * @param building {@link Building}
     * @see #getOrCreateBuilding(BuildingOptions)
     */
    public void addBuilding(Building building) {
        // Keyed by building.getId(), the same key getBuilding and removeBuilding use.
        buildings.put(building.getId(), building);
    }

    /**
     * Sets the route configuration.
     *
     * @param routeConfig {@link RouteConfig}
     * @see #getRouteConfig()
     */
    public void setRouteConfig(RouteConfig routeConfig) {
        // No null check; getRouteConfig returns whatever was last set, starting from a default
        // RouteConfig.
        this.routeConfig = routeConfig;
    }

    /**
     * The Application context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Removes a building
     *
     * @param id the building id
     */
    public void removeBuilding(long id) {
        buildings.remove(id);
    }

    /**
     * The GMS-SDK Google Map object.
     * Use at your own risk
     */
    public GoogleMap getMap() {
        return map;
    }

    /**
     * The route configuration defined for this map
     *
     * @return {@link RouteConfig}
     */
    public RouteConfig getRouteConfig() {
        return routeConfig;
    }

}
