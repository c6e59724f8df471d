package com.dravovo.americafirst

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start of the app (not a test: a plain `mvn test` leaves it out by its name):
 *
 *     mvn -B test -Dtest=StartApp -DfailIfNoTests=false -Dsurefire.failIfNoSpecifiedTests=false
 *
 * starts the replacement server, launches the app through its launcher intent, lets it run (its
 * jobs and network calls included) until its screen stays the same, prints that screen and saves
 * a screenshot of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        println("Replacement server on " + AppServer.server.baseUrl())
        val activity = launchApp().get()
        var screen = ""
        var since = System.currentTimeMillis()
        waitUntil(30_000) {
            runJobIntentWork()
            val now = describe(activity)
            if (now != screen) { screen = now; since = System.currentTimeMillis() }
            System.currentTimeMillis() - since > 2_000
        }
        println("Screen reached: $screen")

        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot ${bitmap.width}x${bitmap.height}: ${file.absolutePath}")
    }

    /** The activity, the fragment in its container, a dialog showing, an activity it started. */
    private fun describe(activity: android.app.Activity): String {
        val fragment = (activity as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.fragment_container)
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val started = shadowOf(activity).peekNextStartedActivity()
        return activity.javaClass.simpleName +
            (fragment?.let { " > " + it.javaClass.simpleName } ?: "") +
            (dialog?.let { " with dialog \"" + shadowOf(it as? android.app.AlertDialog)?.title + "\"" } ?: "") +
            (started?.let { ", started " + it } ?: "")
    }
}
