/*
 * Shows one building on a map. onCreate reads the building id from the launching intent, creates
 * the map manager and asks the map fragment for its map asynchronously. onMapReady hands that map
 * to the manager and requests the building by id: on success the building's initial floor is
 * selected and the camera is fitted to it, and on failure an error toast is shown on the UI
 * thread. The manager is assigned in onCreate before the map is requested, so it exists by the
 * time onMapReady uses it, and it is released in onDestroy.
 */
package com.alsania.android.presentation.feature.more

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.extensions.showToast
import com.google.android.gms.maps.CameraUpdateFactory
import com.dorvofen.mapping.MapReadyCallback
import com.dorvofen.mapping.DorvofenMap
import com.dorvofen.mapping.SupportMapFragment
import com.dorvofen.mapping.manager.Callback
import com.dorvofen.mapping.manager.DorvofenMapManager
import com.dorvofen.mapping.model.Building
import com.dravovo.americafirst.R
import timber.log.Timber

class BuildingMapActivity : AppCompatActivity(),
    MapReadyCallback {

    private lateinit var manager: DorvofenMapManager
    /**
     * Taken from the intent extra; it stays 0 when the launching intent carries no such extra.
     */
    private var buildingId: Long = 0L

    override fun onMapReady(dorvofenMap: DorvofenMap?) {
        // Without a map nothing is configured and the building is never requested.
        if (dorvofenMap == null) {
            return
        }

        val uiSettings = dorvofenMap.map.uiSettings
        uiSettings.setMapToolbarEnabled(false)

        // The map is attached to the manager before the building is requested below.
        manager.setDorvofenMap(dorvofenMap)

        val callback = object : Callback<Building> {
            override fun onFailure(t: Throwable?) {
                Timber.e("Error loading building: ${t?.message}")
                // The manager may report a failure on a network thread.
                runOnUiThread { showToast(R.string.building_map_error_message) }
            }

            override fun onSuccess(building: Building?) {
                building?.let {
                    // A building with no initial floor leaves the camera where the map placed it.
                    building.initialFloor()?.let { floor ->
                        building.selectFloor(floor.level)
                        // Fits the camera to the selected floor's bounds with 4 pixels of padding
                        // on each side.
                        dorvofenMap.map.moveCamera(CameraUpdateFactory.newLatLngBounds(floor.bounds, 4))
                    }
                }
            }
        }

        manager.addBuilding(buildingId, callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_building_map)
        manager = DorvofenMapManager.create(this)
        buildingId = intent.getLongExtra(ARG_BUILDING_ID, 0L)
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        // If the fragment is missing or of another type, onMapReady is never called and the
        // building is not loaded.
        mapFragment?.getDorvofenMapAsync(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The manager is released with the activity so its work does not outlive the screen.
        manager.onDestroy()
    }

    companion object {

        private const val ARG_BUILDING_ID = "ARG_BUILDING_ID"

        fun createIntent(
            context: Context,
            buildingId: Long
        ): Intent =
            Intent(context, BuildingMapActivity::class.java)
                .putExtra(ARG_BUILDING_ID, buildingId)
    }
}
