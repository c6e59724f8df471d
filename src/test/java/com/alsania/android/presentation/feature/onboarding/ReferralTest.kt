/*
 * Creates a referrer at the server, then signs a new user in through an invite link that carries
 * the referrer's profile uuid, and checks that the referrer gains 250 points while the new profile
 * starts at zero. The link is passed as the launch intent, so the app reads it during sign-up.
 */
package com.alsania.android.presentation.feature.onboarding

import android.content.Intent
import android.net.Uri
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReferralTest {
    private val server = AppServer.server

    @After
    fun close() = closeApps()

    @Test
    fun signUpThroughAReferralLinkCreditsTheInstallToTheReferrer() {
        serverSignIn("7205550131")
        val referrer = server.profileUuidForPhone("7205550131")
        val before = server.profilePoints(referrer)

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://americafirst.app.link/invite?profile_uuid=$referrer"))
        val activity = signInByPhone("(720) 555-0132", link)
        // Reaching the tutorial marks the end of sign-up, and by then the credit is on the server.
        waitUntil { activity.screen is TutorialFragment }
        assertEquals(before + 250, server.profilePoints(referrer))
        assertEquals(0, server.profilePoints(server.profileUuidForPhone("7205550132")))
    }
}
