package com.dorvofen.mapping.util

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * The `AnimatorPool` class manages the interactions between classes
 * involved in the animation of the map's camera.
 */
internal class AnimatorPool {

    private var animationManager: AnimationManager = AnimationManager.instance
    /**
     * One thread runs requests one at a time, in submission order, off the caller's thread.
     */
    private var executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    /**
     * Runs on the caller's thread instead of the executor, so it is not delayed behind queued
     * requests.
     */
    fun stopAnimations() {
        animationManager.stop()
    }

    /**
     * Request a camera animation to the AnimationManager
     * @param source request source identifier
     * @param map maps object to be animate
     * @param cameraPosition target camera position
     */
    fun animateCamera(source: String, map: GoogleMap, cameraPosition: CameraPosition) {
        executor.execute {
            animationManager.animate(source, map, cameraPosition)
        }
    }

    fun playAnimations() {
        executor.execute {
            animationManager.play()
        }

    }

    /**
     * Initialiser of the [AnimatorPool]
     */
    companion object Companion {

        /**
         * Lazy initialisation is synchronized by default, so every caller shares one pool and one
         * executor thread.
         */
        private val animatorPool: AnimatorPool by lazy { AnimatorPool() }

        /**
         * Singleton instance of [AnimatorPool]
         * @return the value of the [animatorPool]
         */
        @JvmStatic
        val sharedInstance: AnimatorPool
            get() = animatorPool
    }

}
