/*
 * Signs in by phone on LaunchActivity's screens and checks where each user ends up: a known user
 * goes to Home with a stored token, a new user goes through the tutorial and the profile form to
 * ShareActivity and then Home, and bad input shows errors. The numbers are typed in formatted,
 * while the server is queried by their bare digits. The helpers from Onboarding chain the screens,
 * so each step waits for the screen the previous step leads to.
 */
package com.alsania.android.presentation.feature.onboarding

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.event.UserRepository
import app.feature.pastevents.ProfileUpdateFragment
import com.alsania.android.presentation.feature.home.HomeActivity
import com.alsania.android.presentation.feature.share.ShareActivity
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PhoneSignInTest {
    private val server = AppServer.server

    @After
    fun close() = closeApps()

    private fun LaunchActivity.startedActivity(): Intent {
        // The screens may start an activity only after background work, so this waits before
        // taking the intent; nextStartedActivity also removes it, so a later call sees the next
        // one.
        waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun existingUserSignsInToHome() {
        val activity = signInByPhone("(602) 555-0188")
        assertEquals(HomeActivity::class.java.name, activity.startedActivity().component!!.className)
        assertTrue(activity.isFinishing)
        // A user the server already knows lands in Home with a non-empty jwt stored.
        assertTrue(UserRepository.getInstance(activity).userData!!.jwt.isNotEmpty())
    }

    @Test
    fun newUserGoesThroughTutorialAndSignUpFormToShareAndHome() {
        // This number is new to the server, so after the code the user is routed to the tutorial
        // instead of Home.
        val activity = signInByPhone("(720) 555-0121")
        waitUntil { activity.screen is TutorialFragment }
        fun next() {
            activity.screen!!.requireView().findViewById<View>(R.id.btn_next).tap()
            // Waits for the new page's view so that the next tap finds its button.
            waitUntil { activity.screen!!.view != null }
        }
        // a step back and on again shows the second page, and the third still follows it
        next()
        // One step forward, back, then two more must still leave the tutorial on screen, which
        // shows that a page is left to go on to.
        activity.onBackPressed()
        repeat(2) { next() }
        assertTrue(activity.screen is TutorialFragment)
        next()
        waitUntil { activity.screen is ProfileUpdateFragment && activity.screen!!.view != null }
        activity.screen!!.requireView().apply {
            findViewById<EditText>(R.id.et_first_name).setText("Pat")
            findViewById<EditText>(R.id.et_last_name).setText("Doe")
            findViewById<EditText>(R.id.et_email).setText("pat@example.com")
            findViewById<EditText>(R.id.et_zip_code).setText("80202")
            findViewById<View>(R.id.btn_update).tap()
        }
        // Update saves the profile to the server and starts ShareActivity for a result.
        val share = activity.startedActivity()
        assertEquals(ShareActivity::class.java.name, share.component!!.className)
        assertEquals("Pat", server.profile(server.profileUuidForPhone("7205550121")).get("first_name").asString)

        // An OK result from ShareActivity is what sends the user on to Home.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null)
        assertEquals(HomeActivity::class.java.name, activity.startedActivity().component!!.className)
    }

    @Test
    fun invalidNumberAndWrongCodeShowErrorsAndResendAsksAgain() {
        val activity = startUntil<SocialLoginFragment>()
        // Reads the field's error each time it is called, so each check sees the view as it is at
        // that moment.
        val phoneError = { activity.screen!!.requireView().findViewById<EditText>(R.id.et_input).error?.toString() }
        // Keeps the last code sent, to show later that the rejected numbers sent no SMS.
        val sent = server.lastSmsCode()
        // A number without an area code is refused at once with the sign-up error, with no wait
        // needed.
        activity.requestCode("555-0100")
        assertEquals(activity.getString(R.string.onboarding_sign_up_error), phoneError())
        activity.requestCodeAgain("(123) 555-0100")
        // A number whose area code starts with 1 gets the invalid-number error only after a wait.
        waitUntil { phoneError() == activity.getString(R.string.invalid_phone_number) }
        assertTrue(activity.screen is PhoneEntryFragment)
        assertEquals(sent, server.lastSmsCode())

        activity.requestCodeAgain("(720) 555-0122")
        waitUntil { activity.screen is OnboardingFragment }
        val first = server.lastSmsCode()
        // Enters a code that is sure to differ from the one sent: if the sent code is 000000 it
        // enters 111111, and otherwise 000000.
        activity.enterCode(if (first == "000000") "111111" else "000000")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.error_toast_404), ShadowToast.getTextOfLatestToast())
        // The failed code leaves no user stored.
        assertNull(UserRepository.getInstance(activity).userData)

        activity.screen!!.requireView().findViewById<View>(R.id.tv_resend_code).tap()
        // Resend sends a fresh code, and waiting for it to change keeps the old code from being
        // entered.
        waitUntil { server.lastSmsCode() != first }
        activity.enterCode(server.lastSmsCode())
        waitUntil { activity.screen is TutorialFragment }
    }
}
