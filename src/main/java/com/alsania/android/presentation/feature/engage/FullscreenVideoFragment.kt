/*
 * Plays one video full screen using the base player, reading the URL and start position from the
 * fragment's arguments bundle. Each resume starts playback from the stored position, and each
 * pause writes the current position back into the arguments, so pausing and resuming carries on
 * where playback stopped.
 */
package com.alsania.android.presentation.feature.engage

import android.os.Bundle
import android.view.View
import com.google.android.exoplayer2.ui.PlayerView
import com.dravovo.americafirst.R

/** A fragment that plays a single video in full screen. */
class FullscreenVideoFragment : BasePlayerFragment(R.layout.fragment_fullscreen_video) {

    /**
     * Read once in onCreate from the arguments, and playback is skipped while it is null.
     */
    private var videoUrl: String? = null
    private var playerView: PlayerView? = null
    private var cachedViews: HashMap<Any, Any>? = null

    companion object Factory {

        /**
         * These keys must match the ones read in onCreate and onResume and written in onPause.
         */
        fun newInstance(videoUrl: String, position: Long) = FullscreenVideoFragment().apply {
            arguments = Bundle().apply {
                putString("ARG_URL", videoUrl)
                putLong("ARG_POSITION", position)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { args ->
            videoUrl = args.getString("ARG_URL")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerView = view.findViewById(R.id.player_view)
    }

    override fun onResume() {
        super.onResume()

        videoUrl?.let { videoUrl ->
            playerView?.let { playerView ->
                val startingPosition = arguments?.getLong("ARG_POSITION") ?: 0L
                // Runs on every resume. Each call releases the previous player and starts again
                // from the argument position, which onPause updates to where playback paused.
                playVideo(videoView = playerView, videoUrl = videoUrl, position = startingPosition)
            }
        }
    }

    override fun onPause() {
        // Read before super.onPause, which on API 23 and below releases the player.
        playerView?.player?.let { player ->
            arguments?.putLong("ARG_POSITION", player.currentPosition)
        }
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun clearCachedViews() {
        cachedViews?.clear()
    }
}
