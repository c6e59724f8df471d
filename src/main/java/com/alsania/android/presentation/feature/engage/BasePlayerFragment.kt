/*
 * Plays one video URL in a PlayerView through an ExoPlayer that is built and torn down with the
 * fragment lifecycle, keeping its play state, window and position in fields across rebuilds.
 * Subclasses call playVideo, which sets the URI and view, marks a player as needed and builds it.
 * releasePlayer saves state before releasing, and initializePlayer reads it back to seek. On API
 * 23 and below the player lives between onResume and onPause, and above that between onStart and
 * onStop. A VR button on the controls either opens the fullscreen player for a result or closes
 * it, and the returned position is applied when the result arrives.
 */
package com.alsania.android.presentation.feature.engage

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.dravovo.americafirst.R
import kotlin.math.max

/** A simple fragment that encapsulates playing video. */
abstract class BasePlayerFragment(layoutResId: Int = 0) : Fragment(layoutResId) {

    /**
     * Non-null only between initializePlayer and releasePlayer, and currentPosition falls back to
     * playbackPosition while it is null.
     */
    private var player: SimpleExoPlayer? = null
    private var videoUri: Uri? = null
    private var playerView: PlayerView? = null
    private var mediaSource: MediaSource? = null

    private var playWhenReady = false
    /**
     * Window index to restore. C.INDEX_UNSET, set by resetPosition, means there is no saved
     * position, so the next prepare starts from the default position.
     */
    private var currentWindow = 0

    private var playbackPosition: Long = 0
    /**
     * Set by playVideo and cleared by stopPlayback, so lifecycle callbacks build a player only
     * while a video has been requested.
     */
    private var playerNeeded = false

    override fun onDestroyView() {
        super.onDestroyView()
        // Pauses and releases the player and drops the PlayerView reference, so no later lifecycle
        // callback rebuilds playback for this view.
        stopPlayback()
        clearCachedViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 999 is the request code used when launching the fullscreen player
        if (requestCode == 999 && data != null) {
            val progress = data.getLongExtra(PlayerActivity.RESULT_DATA_PROGRESS, 0)
            if (progress > 0) {
                // Also stored in the field so that a later rebuild from saved state seeks to the
                // returned position.
                playbackPosition = progress
                // The result comes after onStart, which on API 24 and above has already rebuilt
                // the player at the old position.
                player?.seekTo(progress)
            }
        }
    }

    /**
     * Example: after playVideo(view, url, 5000), currentWindow is unset, so this seeks to 5000 and
     * prepares with resetPosition false to keep that seek. With 0 it prepares with resetPosition
     * true instead. After a release, currentWindow holds the saved index, so it seeks to the saved
     * window and position and ignores startingPosition.
     */
    private fun initializePlayer(startingPosition: Long = 0) {
        // Only build a player when one is needed and none exists yet
        if (player == null && playerNeeded) {
            // A null source, from an unknown type or a missing context or URI, means the prepare
            // step below is skipped.
            mediaSource = buildMediaSource()
            // Lets create  the exoplayer
            context?.let { context ->
                player = SimpleExoPlayer.Builder(context).build()
                player?.let { player ->

                    player.addListener(playerListener)
                    // Restores the play state saved by savePlayerState, which is true after
                    // resetPosition.
                    player.setPlayWhenReady(playWhenReady)

                    playerView?.setPlayer(player)

                    // Setup the button listeners
                    playerView?.let { playerView ->
                        val controller = playerView.findViewById<PlayerControlView>(R.id.exo_controller)
                        controller?.let { controller ->
                            controller.setShowVrButton(true)
                            controller.setVrButtonListener(object : View.OnClickListener {
                                override fun onClick(vr: View?) {
                                    // The same button both expands and shrinks, and the content
                                    // description it currently carries decides which action runs.
                                    when ((vr as? ImageView)?.contentDescription) {
                                        context.getString(R.string.player_controls_expand_description) -> launchFullscreen(player.currentPosition)
                                        context.getString(R.string.player_controls_shrink_description) -> finishActivity()
                                    }
                                }
                            })
                        }
                    }
                }
            }
        }

        // Runs even when the player already existed, so a call on a live player only re-seeks and
        // re-prepares it.
        var haveStartPosition = currentWindow != C.INDEX_UNSET
        when {
            haveStartPosition -> player?.seekTo(currentWindow, playbackPosition)
            startingPosition > 0 -> {
                player?.seekTo(startingPosition)
                haveStartPosition = true
            }
        }

        // resetPosition is the negation of haveStartPosition so that a seek done above is not
        // discarded, while resetState stays false.
        mediaSource?.let { mediaSource ->
            player?.prepare(mediaSource, !haveStartPosition, false)
        }
    }

    private val playerListener = object : Player.EventListener {
        override fun onPlayerError(error: ExoPlaybackException) {
            // Other errors are left alone, and only a behind-live-window source error triggers a
            // restart.
            if (isBehindLiveWindowError(error)) {
                // Fell behind the live window: restart from the default position.
                resetPosition()
                // The player still exists here, so initializePlayer skips building it. With
                // currentWindow unset and no starting position, it re-prepares the player from the
                // default position.
                initializePlayer()
            }
        }
    }

    private fun isBehindLiveWindowError(error: ExoPlaybackException): Boolean {
        if (error.type != ExoPlaybackException.TYPE_SOURCE) {
            return false
        }
        // Walks the whole cause chain because the BehindLiveWindowException may be wrapped in
        // other exceptions.
        var cause: Throwable? = error.sourceException
        while (cause != null) {
            if (cause is BehindLiveWindowException) {
                return true
            }
            cause = cause.cause
        }
        return false
    }

    private fun launchFullscreen(position: Long) {
        context?.let { context ->
            videoUri?.let { videoUri ->
                val intent = PlayerActivity.createIntent(context = context, uri = videoUri, position = position)
                // The request code matches the check in onActivityResult, which reads the progress
                // the activity returns.
                startActivityForResult(intent, 999)
            }
        }
    }

    /**
     * Has an effect only when this fragment is hosted in PlayerActivity.
     */
    private fun finishActivity() {
        (activity as? PlayerActivity)?.finish()
    }

    private fun releasePlayer() {
        if (player != null) {
            // Saved first so the next initializePlayer can seek back to the same window and
            // position.
            savePlayerState()
            player?.release()
            player = null
            // The source is cleared too, so the next initializePlayer builds a fresh one for the
            // current URI.
            mediaSource = null
        }
    }

    private fun savePlayerState() {
        player?.let { player ->
            playWhenReady = player.playWhenReady
            currentWindow = player.currentWindowIndex
            // Clamped at 0, so a negative position is never saved for the next seek.
            playbackPosition = max(0L, player.currentPosition)
        }
    }

    private fun buildMediaSource(): MediaSource? {
        var mediaSource: MediaSource? = null
        context?.let { context ->
            videoUri?.let { videoUri ->
                // Create a data source factory.
                val dataSourceFactory = DefaultDataSourceFactory(context,
                        Util.getUserAgent(context, getString(R.string.app_name)))
                // The type is inferred from the URI, and any type outside the four handled cases
                // yields null.
                val type = Util.inferContentType(videoUri)
                mediaSource = when (type) {
                    C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(videoUri)
                    C.TYPE_SS -> SsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(videoUri)
                    C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(videoUri)
                    C.TYPE_OTHER -> ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(videoUri)
                    else -> null
                }
            }
        }
        return mediaSource
    }

    private fun resetPosition() {
        currentWindow = C.INDEX_UNSET
        // TIME_UNSET is paired with INDEX_UNSET, and playWhenReady is true so a newly requested
        // video starts once prepared.
        playbackPosition = C.TIME_UNSET
        playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        // On API 23 and below the player is released here. Above that, onStop releases it instead,
        // so playback continues while the fragment is paused but still visible.
        if (Build.VERSION.SDK_INT <= 23) {
            playerView?.onPause()
            releasePlayer()
        }
    }

    /**
     * Hook called from onDestroyView and empty by default.
     */
    open fun clearCachedViews() {}

    override fun onResume() {
        super.onResume()

        // On newer APIs onStart normally builds the player, and this also covers the case where it
        // is still null at resume.
        if (Build.VERSION.SDK_INT <= 23 || player == null) {
            initializePlayer()
            playerView?.onResume()
        }
    }

    override fun onStart() {
        super.onStart()

        if (Build.VERSION.SDK_INT > 23) {
            initializePlayer()
            playerView?.onResume()
        }
    }

    override fun onStop() {
        super.onStop()

        if (Build.VERSION.SDK_INT > 23) {
            playerView?.onPause()
            releasePlayer()
        }
    }

    protected fun playVideo(videoView: PlayerView, videoUrl: String, position: Long = 0) {
        videoUri = Uri.parse(videoUrl)
        // Releases a player tied to an earlier view before switching views, saving its state,
        // which resetPosition then discards.
        if (playerView != null) {
            releasePlayer()
        }
        playerView = videoView
        playerView?.requestFocus()
        resetPosition()

        playerNeeded = true

        initializePlayer(position)
    }

    /**
     * Gives the live position while a player exists, and otherwise the last saved position, which
     * is C.TIME_UNSET after resetPosition.
     */
    val currentPosition: Long
        get() = player?.currentPosition ?: playbackPosition

    protected fun stopPlayback() {
        // Paused before the release so that savePlayerState records playWhenReady as false.
        player?.setPlayWhenReady(false)

        releasePlayer()

        playerView = null
        // Cleared so onStart and onResume no longer rebuild a player until playVideo is called
        // again.
        playerNeeded = false
    }
}
