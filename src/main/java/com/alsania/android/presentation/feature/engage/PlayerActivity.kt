/*
 * Hosts a full-screen video fragment for the URI passed as the intent data, starting at a position
 * taken from an extra. When it finishes, it returns the fragment's current playback position as
 * the activity result. Callers build the launch intent with createIntent and read
 * RESULT_DATA_PROGRESS from the returned data.
 */
package com.alsania.android.presentation.feature.engage

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dravovo.americafirst.R

class PlayerActivity : AppCompatActivity() {

    private var playerFragment: FullscreenVideoFragment? = null

    override fun finish() {
        val data = Intent()
        // The extra comes from playerFragment, which stays null when the intent had no URI; the
        // result code is RESULT_OK either way.
        data.putExtra(RESULT_DATA_PROGRESS, playerFragment?.currentPosition)
        setResult(RESULT_OK, data)
        super.finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        // After recreation the fragment manager restores the fragment, so look it up first rather
        // than adding a second player on top.
        playerFragment = supportFragmentManager.findFragmentById(android.R.id.content) as? FullscreenVideoFragment
        // With no URI in the intent no fragment is added and the screen stays empty.
        if (playerFragment == null) intent.data?.let { uri ->
            val videoPosition = intent.getLongExtra(VIDEO_POSITION_PARAM, 0)
            val fragment = FullscreenVideoFragment.newInstance(uri.toString(), videoPosition)
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, fragment)
                .also {
                    playerFragment = fragment
                }
                .commit()
        }
    }

    companion object {
        fun createIntent(context: Context, uri: Uri, position: Long): Intent = Intent(context, PlayerActivity::class.java).apply {
            data = uri
            putExtra(VIDEO_POSITION_PARAM, position)
        }

        const val RESULT_DATA_PROGRESS = "RESULT_DATA_PROGRESS"
        private const val VIDEO_POSITION_PARAM = "videoPosition"
    }
}
