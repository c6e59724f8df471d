package com.dorvofen.mapping.util

/**
 * A queue of camera movements waiting to be played
 */
internal interface MovementQueue {
    /**
     * The next movement to play, or null when none is waiting.
     */
    fun poll(): Movement?

    fun offer(item: Movement)
}
