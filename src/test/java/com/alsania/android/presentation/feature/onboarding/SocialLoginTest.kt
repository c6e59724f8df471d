/*
 * Checks that the Facebook and Twitter buttons on the sign-in screen each end in a ready-to-log-in
 * toast, after the screen has been recreated as on a rotation. Facebook answers inside the app;
 * Twitter goes out to a browser page, and its callback comes back through deliverToLaunched.
 */
package com.alsania.android.presentation.feature.onboarding

import android.content.Intent
import android.view.View
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.deliverToLaunched
import com.dravovo.americafirst.recreateLaunched
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SocialLoginTest {
    private val server = AppServer.server

    @After
    fun close() = closeApps()

    @Test
    fun facebookAndTwitterButtonsEndReadyToLogIn() {
        startUntil<SocialLoginFragment>()
        // turned first: the screen built again signs in through the view model it kept
        val activity = recreateLaunched() as LaunchActivity
        // The recreated activity rebuilds its fragment, so the button is tapped only once the view
        // exists.
        waitUntil { activity.screen?.view != null }
        activity.findViewById<View>(R.id.btn_facebook).tap()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Ready to log in Local User", ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.btn_twitter).tap()
        // The authorize page is started from the application context, so it is read from the
        // application's shadow.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil { app.peekNextStartedActivity() != null }
        val authorize = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, authorize.action)
        // the browser page of the stand-in's Twitter sends the user straight back to the callback URL
        deliverToLaunched(authorize)
        // The two toasts are worded differently, "log in" for Facebook and "login" for Twitter, so
        // this wait cannot be met by the earlier Facebook toast.
        waitUntil { ShadowToast.getTextOfLatestToast()!!.startsWith("Ready to login") }
        assertEquals("Ready to login Local User", ShadowToast.getTextOfLatestToast())
    }
}
