package com.dorvofen.mapping.manager

import android.location.Location
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dorvofen.location_core.LocationUpdateListener
import com.dorvofen.location_core.PwLocationProvider
import com.dorvofen.mapping.DorvofenMap
import com.dorvofen.mapping.SupportMapFragment
import com.dorvofen.mapping.model.Building
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.waitUntil
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.open
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * An app screen that embeds the mapping SDK as its documentation asks: a map fragment, and a
 * manager given the map once it is ready.
 */
class MapHost {
    val activity: FragmentActivity
    val map: DorvofenMap
    val manager: DorvofenMapManager

    init {
        AppServer.server
        activity = open(FragmentActivity::class.java).get()
        val fragment = SupportMapFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        map = fragment.awaitMap()
        manager = DorvofenMapManager.create(activity)
        manager.setDorvofenMap(map)
    }

    /** Loads a building through one of the manager's load calls and waits for its callback. */
    fun load(id: Long = 1, call: (Long, Callback<Building>) -> Unit = manager::addBuilding): Building {
        var result: Any? = null
        call(id, object : Callback<Building> {
            override fun onSuccess(building: Building?) { result = building }
            override fun onFailure(t: Throwable?) { result = t ?: Exception() }
        })
        waitUntil(30_000) { result != null }
        return result as? Building ?: throw AssertionError(result as Throwable)
    }

    /** Leaves the screen as an app does, so nothing of it runs on into the next test. */
    fun close() {
        manager.onDestroy()
        closeApps()
    }

    /** Runs the main looper, its clock moving on, until [done] holds (camera moves take 500 ms). */
    fun settle(done: () -> Boolean = { true }) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("never settled")
    }
}

/**
 * The fragment's map, asked for once. The main looper first answers any earlier request (the
 * app's own), so that the map given is the one the fragment keeps rather than a second one built
 * for this request.
 */
fun SupportMapFragment.awaitMap(): DorvofenMap {
    shadowOf(Looper.getMainLooper()).idle()
    var ready: DorvofenMap? = null
    getDorvofenMapAsync { ready = it }
    waitUntil { ready != null }
    return ready!!
}

/** A location source as an app hands one to the SDK; each fix carries its floor id. */
class TestLocationProvider : PwLocationProvider {
    private val listeners = mutableListOf<LocationUpdateListener>()
    override fun addLocationListener(l: LocationUpdateListener) { listeners += l }
    override fun removeLocationListener(l: LocationUpdateListener) { listeners -= l }
    override fun getTimestamp() = 4200L

    fun fix(lat: Double, lng: Double, floorId: Long, accuracy: Float = 3f) {
        val location = Location("pw").apply {
            latitude = lat; longitude = lng; this.accuracy = accuracy
            extras = Bundle().apply { putLong("com.dorvofen.location.LocationExtras.FloorId", floorId) }
        }
        listeners.toList().forEach { it.onLocationChanged(location) }
    }
}
