/*
 * Hosts a VideoFragment that plays the embedded video URL passed in the launch intent, inside the
 * layout's fragment container.
 */
package com.alsania.android.presentation.feature.events

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dravovo.americafirst.R

class EventWebVideoActivity : AppCompatActivity() {

    companion object {
        private const val ARG_VIDEO_URL = "ARG_VIDEO_URL"

        fun createIntent(context: Context, embeddedVideoUrl: String) = Intent(context, EventWebVideoActivity::class.java).apply {
            putExtra(ARG_VIDEO_URL, embeddedVideoUrl)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_web)

        val embeddedVideoUrl = intent.getStringExtra(ARG_VIDEO_URL)
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and adding again would duplicate it. A missing URL
        // leaves the container empty.
        if (embeddedVideoUrl != null && savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.fragment_container, VideoFragment.newInstance(embeddedVideoUrl))
                commit()
            }
        }
    }
}
