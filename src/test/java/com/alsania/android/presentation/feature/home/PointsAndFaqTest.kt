/*
 * Starts on the profile tab with an outside browser installed and checks where the points and FAQ
 * links lead. It follows the rewards terms link, the points explanation's share and contribute
 * actions, then back and through More to the FAQ's header actions. One shadow of Home is kept, and
 * each nextStartedActivity read consumes one started intent. After each tap that opens a screen,
 * settle() runs before the fragment manager is queried. Each expected URL is taken from
 * UrlProvider, not written out.
 */
package com.alsania.android.presentation.feature.home

import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.fragment.app.Fragment
import app.data.UrlProvider
import app.feature.pastevents.openProfileTab
import app.feature.pastevents.settle
import com.alsania.android.presentation.feature.share.ShareActivity
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.tap
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PointsAndFaqTest {
    /**
     * Runs after every test in this class, whether it passed or failed.
     */
    @After
    fun close() = closeApps()


    @Test
    fun pointsExplanationAndFaqOfferSharingTheAppAndContributing() {
        // Without a handler for https views, the link taps would have no activity to start.
        installApp("outside.browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        signIn("7195550301")
        val home = openProfileTab()
        val started = shadowOf(home)

        home.findViewById<View>(R.id.tv_user_rewards_terms).tap()
        assertEquals(UrlProvider.getRewardsTermsUrl(), started.nextStartedActivity.dataString)
        home.findViewById<View>(R.id.tv_how_to_earn).tap()
        settle()
        // The points screen must be the only PointsFragment present.
        val points = home.supportFragmentManager.fragments.filterIsInstance<PointsFragment>().single().requireView()
        points.findViewById<View>(R.id.btn_share_app).tap()
        assertEquals(ShareActivity::class.java.name, started.nextStartedActivity.component?.className)
        points.findViewById<View>(R.id.headerActionItemPrimary).tap()
        assertEquals(UrlProvider.getDonateUrl(), started.nextStartedActivity.dataString)

        // Back leaves the points screen before the More tab is opened.
        home.onBackPressed()
        home.findViewById<View>(R.id.home_bottom_nav_more).tap()
        settle()
        home.findViewById<View>(R.id.tv_faqs).tap()
        settle()
        // The FAQ must be the only FaqFragment present.
        val faq = home.supportFragmentManager.fragments.filterIsInstance<FaqFragment>().single<Fragment>().requireView()
        faq.findViewById<View>(R.id.headerActionItemPrimary).tap()
        assertEquals(ShareActivity::class.java.name, started.nextStartedActivity.component?.className)
        faq.findViewById<View>(R.id.headerActionItemSecondary).tap()
        assertEquals(UrlProvider.getDonateUrl(), started.nextStartedActivity.dataString)
    }
}
