/*
 * Keeps a process-wide first-in-first-out list of building ids behind a lazily created singleton,
 * capped at MAX_BUILDINGS; adding past the cap evicts the oldest id and reports it to the caller.
 */
package com.dorvofen.mapping.manager

import java.util.ArrayDeque

class MapCache private constructor() {

    companion object {
        private const val MAX_BUILDINGS = 1
        private val cache = ArrayDeque<Long>()
        private val mapCache by lazy { MapCache() }

        @JvmStatic
        fun getCache(): MapCache = mapCache
    }

    fun addToCache(buildingId: Long): Result {
        val buildingRemoved: Long

        if (cache.size < MAX_BUILDINGS) {
            cache.addLast(buildingId)
            buildingRemoved = -1
        } else {
            // When full, the oldest id is evicted first: holding [7] and adding 9 leaves [9] and
            // returns 7, and adding an id already held still evicts that same id before re-adding
            // it.
            buildingRemoved = cache.pollFirst()
            cache.addLast(buildingId)
        }

        return Result(true, buildingRemoved)
    }

    fun clear() = cache.clear()

    fun getCachedBuildings(): List<Long> = cache.toList()

    fun isEmpty(): Boolean = cache.isEmpty()

    fun remove(buildingId: Long): Boolean = cache.remove(buildingId)

}
