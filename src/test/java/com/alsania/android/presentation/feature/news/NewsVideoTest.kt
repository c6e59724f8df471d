package com.alsania.android.presentation.feature.news

import android.app.Activity
import android.view.View
import com.alsania.android.presentation.feature.engage.PlayerActivity
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.open
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import com.google.android.exoplayer2.ui.PlayerView
import org.robolectric.annotation.Config
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A featured (streamed) video plays in its row; the expand button opens the full-screen player at
 * the same point, and the shrink button brings the position back to the row.
 */
@RunWith(RobolectricTestRunner::class)
class NewsVideoTest {
    private val stream = "https://video.example/live/townhall.m3u8"

    @After
    fun close() = closeApps()

    private fun PlayerView.source() = player!!.currentMediaItem!!.playbackProperties!!.uri.toString()

    @Test
    @Config(qualifiers = "h800dp") // a phone's height: the video row in full view
    fun streamPlaysInItsRowAndFullScreenGivesBackThePosition() {
        val controller = openHome("3035550351")
        val home = controller.get()
        waitUntil { home.feedList().adapter!!.itemCount == 5 }
        val row = home.feedList().rowAt(4).itemView
        row.tap()
        val inline = row.findViewById<PlayerView>(R.id.player_view)
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE),
            listOf(inline.visibility, row.findViewById<View>(R.id.thumbnail_container).visibility))
        assertEquals(stream, inline.source())

        // some way into the stream, the expand button opens the full-screen player there
        inline.player!!.seekTo(42_000)
        inline.findViewById<View>(R.id.exo_vr).tap()
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(PlayerActivity::class.java.name, request.intent.component!!.className)
        assertEquals(stream, request.intent.dataString)

        val fullScreen = open(PlayerActivity::class.java, request.intent)
        val full = fullScreen.get().findViewById<PlayerView>(R.id.player_view)
        assertEquals(stream, full.source())
        assertEquals(42_000L, full.player!!.currentPosition)
        full.player!!.seekTo(50_000)
        // the app goes to the background and comes back: playback goes on from there
        fullScreen.pause().resume()
        assertEquals(50_000L, full.player!!.currentPosition)
        full.findViewById<View>(R.id.exo_vr).tap()
        assertTrue(fullScreen.get().isFinishing)
        val result = shadowOf(fullScreen.get())
        assertEquals(Activity.RESULT_OK, result.resultCode)
        fullScreen.pause().stop().destroy()

        // Home comes back: started, then the result, then resumed
        controller.pause().stop()
        controller.restart()
        shadowOf(home).receiveResult(request.intent, result.resultCode, result.resultIntent)
        controller.resume()
        assertEquals(50_000L, inline.player!!.currentPosition)
    }
}
