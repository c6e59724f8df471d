/*
 * Starts LaunchActivity in several stored and server states and checks where each launch ends:
 * sign-in, the tutorial, Home, the splash with an error toast, or a blocking force-upgrade dialog.
 * Each waitUntil calls runJobIntentWork, because the configuration fetch and the routing only move
 * on when that queued background work runs. AppServer keeps its state across tests, so the
 * force-upgrade test puts its setting back in finally.
 */
package com.alsania.android.presentation.feature.onboarding

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import app.data.ConfigReader
import app.event.UserRepository
import app.provider.VersionProvider
import com.alsania.android.domain.model.UserData
import com.alsania.android.presentation.feature.home.HomeActivity
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.launchApp
import com.dravovo.americafirst.runJobIntentWork
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import com.dravovo.americafirst.closeApps
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    private val server = AppServer.server

    @After
    fun close() = closeApps()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun firstStartFetchesConfigurationThenShowsSignIn() {
        val activity = startUntil<SocialLoginFragment>()
        // The onboarding overlay text comes from the fetched configuration, so this shows that
        // ConfigReader was filled by the time sign-in appeared.
        assertEquals("Message and data rates may apply. Reply STOP to opt out.", ConfigReader.getOnboardingOverlay().text)
        // On a first start, sign-in is a fragment inside LaunchActivity, so no other activity is
        // started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun storedStateRoutesToTutorialOrHome() {
        // commit, not apply, so the flag is written before the launch reads it.
        app.getSharedPreferences("onboardingPrefsKey", Context.MODE_PRIVATE).edit().putBoolean("hasCompletedOnboarding", false).commit()
        // startUntil clears any stored user, so unfinished onboarding routes to the tutorial.
        startUntil<TutorialFragment>()

        app.getSharedPreferences("onboardingPrefsKey", Context.MODE_PRIVATE).edit().putBoolean("hasCompletedOnboarding", true).commit()
        // A real token from the server stands for a user kept from an earlier run, and together
        // with the completed flag it routes the launch to Home.
        UserRepository.getInstance(app).userData = UserData(serverSignIn("7205550111"))
        val activity = launchApp().get()
        // The condition only passes once Home's intent is queued, and the background work runs
        // again on every retry.
        waitUntil { runJobIntentWork(); shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineStartShowsConnectionToastAndStaysOnSplash() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the app see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = launchApp().get() as LaunchActivity
        // The condition is always true, so this only serves to run the queued background work
        // before the checks.
        waitUntil { runJobIntentWork(); true }
        assertEquals(app.getString(R.string.general_connection_error), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.screen is SplashFragment)
        // When offline, no force-upgrade fragment is added under this tag.
        assertNull(activity.supportFragmentManager.findFragmentByTag("com.dorvofen.appkit.forceupgrade"))
    }

    @Test
    fun forceUpgradeBlocksBelowTheMinimumVersionAndPassesAtIt() {
        // The installed version code, used to set the minimum first one above it and then exactly
        // at it.
        val installed = VersionProvider.get(app).toInt()
        try {
            server.setForceUpgrade(true, (installed + 1).toString())
            val activity = launchApp().get() as LaunchActivity
            waitUntil { runJobIntentWork(); ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(app.getString(R.string.appkit_force_upgrade_title), shadowOf(dialog as android.app.AlertDialog).title)
            // Back does not dismiss the dialog, so the upgrade keeps blocking until the user goes
            // to the store.
            dialog.onBackPressed()
            assertTrue(dialog.isShowing)
            // The positive button starts the store listing from the application context, which is
            // why it is read from shadowOf(app) and not from the activity.
            dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).tap()
            waitUntil { shadowOf(app).peekNextStartedActivity() != null }
            val store = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("https://play.google.com/store/apps/details?id=com.dravovo.americafirst", store.dataString)
            waitUntil { runJobIntentWork(); true }
            // Even after the store opens, the app stays on the splash.
            assertTrue(activity.screen is SplashFragment)

            // a fresh install at the minimum version goes on to sign in
            closeApps()
            // Clears what the blocked start kept in these preferences, so the next launch behaves
            // as a fresh install.
            app.getSharedPreferences("PWAppKitPrefs", Context.MODE_PRIVATE).edit().clear().commit()
            server.setForceUpgrade(true, installed.toString())
            startUntil<SocialLoginFragment>()
        } finally {
            // Puts the server back to no forced upgrade, so later tests on the same server start
            // normally.
            server.setForceUpgrade(false, "1")
        }
    }
}
