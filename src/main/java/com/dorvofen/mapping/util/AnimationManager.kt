package com.dorvofen.mapping.util

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import java.util.concurrent.locks.ReentrantLock

/**
 * An AnimationManager is a way to manage the playback of animation instances using [AnimationCallback]
 * to control the lifetime of the animation.
 */
internal class AnimationManager private constructor() {
    /**
     * True while a movement is in flight. play starts another only when this is false.
     */
    var running = false
    private val queue: MovementQueue = LinkedMovementQueue()
    private val lock: ReentrantLock = ReentrantLock()
    private var runner: MovementRunner = MovementRunner()

    fun play() {
        // A concurrent play returns at once instead of waiting. The thread holding the lock either
        // starts a movement or finds one running.
        if (lock.tryLock()) {
            try {
                if (!running) {
                    running = true
                    playNext()
                }
            } finally {
                lock.unlock()
            }
        }
    }

    /**
     * Only clears the flag and does not cancel the camera animation already in progress.
     */
    fun stop() {
        lock.lock()
        running = false
        lock.unlock()
    }

    fun animate(source: String, map: GoogleMap, cameraPosition: CameraPosition) {
        // Every request through this path animates for 500 ms.
        enqueue(source, map, cameraPosition, 500)
    }

    /**
     * Queue a new CameraUpdate animation
     *
     * @param source   String source identifier describing who it is requesting the animation
     * @param map      Google Map instance that will perform the animation
     * @param position Parsed Google Maps position
     * @param duration duration of the animation
     */
    fun enqueue(source: String, map: GoogleMap, position: CameraPosition, duration: Int) {
        val request = Movement(source, map, position, duration)
        queue.offer(request)
        // Starts the request at once when nothing is running.
        play()
    }

    private fun playNext() {
        queue.poll()?.let {
            // A finish clears running and plays the next queued movement. A
            // cancel also asks the pool to play, which keeps the queue draining.
            runner.run(it, object : AnimationCallback {
                override fun onFinish() {
                    stop()
                    play()
                }

                override fun onCancel() {
                    stop()
                    stopPool()
                }
            })
        } ?: run {
            // Empty queue: clear the flag so a later enqueue can start again.
            running = false
        }
    }

    private fun stopPool() {
        AnimatorPool.sharedInstance.playAnimations()
    }

    /**
     * Interface for getting notified of animation events.
     */
    internal interface AnimationCallback {
        fun onFinish()

        fun onCancel()
    }

    companion object Companion {

        private val animationManager: AnimationManager by lazy { AnimationManager() }

        /**
         * Singleton instance of [AnimationManager]
         * @return the value of the [animationManager]
         */
        val instance: AnimationManager
            get() = animationManager
    }

}
