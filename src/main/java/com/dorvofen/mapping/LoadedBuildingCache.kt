package com.dorvofen.mapping

import android.content.Context
import androidx.collection.LongSparseArray
import com.dorvofen.mapping.model.Building
import com.dorvofen.mapping.model.BuildingOptions

/**
 * Contains all loaded [Building] objects for use locally in the PWMapping library.
 */
class LoadedBuildingCache private constructor() {

    companion object {
        /**
         * Created on the first getInstance call. The default lazy mode is synchronized, so
         * concurrent first calls still get one instance.
         */
        private val loadedCache: Lazy<LoadedBuildingCache> = lazy { LoadedBuildingCache() }
        /**
         * Kept on the companion, so every instance shares this one map, keyed by building id.
         */
        private val buildings = LongSparseArray<Building>()

        /**
         * Provides the [LoadedBuildingCache] used locally in the mapping library.
         *
         * @return the [LoadedBuildingCache] containing a cache of loaded [Building] objects.
         */
        @JvmStatic
        @JvmName("getInstance")
        fun getInstance(): LoadedBuildingCache = loadCache()

        private fun loadCache(): LoadedBuildingCache {
            return loadedCache.value
        }

    }

    /**
     * Checks to see if a [Building] object exists in the cache.
     * If null is returned, then the [Building] object will need to be created
     * and then [putBuilding] can be called to set the cache.
     *
     * @param id the id of the [Building] to be checked for in the cache
     * @return the [Building] object that is associated with the given id, or null if
     * no [Building] is stored with that id
     */
    fun getBuilding(id: Long): Building? {
        return buildings.get(id)
    }

    /**
     * Checks to see if a [Building] object exists in the cache for the id of the given
     * [BuildingOptions]. If the building doesn't exist, it is created from the options and
     * added to the cache under that id.
     *
     * @param options the options of the [Building] to be checked for in the cache
     * @return the [Building] object that is associated the BuildingOptions.
     */
    fun loadBuilding(context: Context, options: BuildingOptions): Building {
        // If a building with this id is already cached, it is returned as is and the other fields
        // of options are not applied to it.
        var b = getBuilding(options.id)

        if (b == null) {
            b = Building(context, options)
            // Stored under options.id, so later getBuilding(options.id) calls find it.
            buildings.put(options.id, b)
        }

        return b
    }

    /**
     * Sets the [Building] with its id into the cache.
     *
     * @param building the [Building] object that will be cached based off the ID
     */
    fun putBuilding(building: Building) {
        // Replaces any building already stored under the same id.
        buildings.put(building.id, building)
    }
}
