/*
 * Hosts the home screen's bottom-navigation tabs in one content container and turns callbacks from
 * many child fragments into tab switches or fragment transactions. Tab switches go through
 * bottomNavView.selectedItemId, which fires the listener that calls selectTab. A pending
 * NavigateToEventAction carries an event uuid into the next events-tab fragment and is cleared
 * there. On a fresh launch from a push message, the message metadata is fetched and stored as
 * pendingPushData. The events stream is then observed until a Success result opens the event or
 * its survey fragment. A Handler also schedules an event refresh for the next event's start time.
 */
package com.alsania.android.presentation.feature.home

import android.os.Bundle
import android.os.Handler
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.campaign.Engagement
import app.campaign.ResultCallback
import app.event.FeedItem
import app.event.Result
import app.extensions.isMobileEngagementPush
import app.feature.pastevents.PastEventsFragment
import app.feature.pastevents.ProfileFragment
import app.feature.pastevents.ProfileUpdateFragment
import app.reward.confirmation.RewardConfirmationFragment
import app.reward.confirmation.RewardFragment
import com.alsania.android.presentation.feature.engage.EngageFragment
import com.alsania.android.presentation.feature.events.EventViewModel
import com.alsania.android.presentation.feature.events.EventsFragment
import com.alsania.android.presentation.feature.more.MoreFragment
import com.alsania.android.presentation.feature.news.NewsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dorvofen.engagement.entities.Message
import com.dravovo.americafirst.R
import util.log.Logger
import java.util.Date

class HomeActivity : AppCompatActivity(),
    ProfileFragment.ProfileListener,
    ProfileUpdateFragment.Listener,
    RewardFragment.Listener,
    EventsFragment.EventsListener,
    NewsFragment.ItemActionListener,
    HomeScreen,
    EventSurveyFragment.Listener,
    RewardConfirmationFragment.Listener,
    PastEventsFragment.PastEventsListener,
    HomeNavigation, FaqListener {

    /**
     * A single EventViewModel scoped to this activity, built by its factory from the application.
     * Both push handling and expiry scheduling read from it.
     */
    private val eventViewModel: EventViewModel by viewModels {
        EventViewModel.EventViewModelFactory(application)
    }

    /**
     * Nullable because findViewById may not find the view. Every use goes through safe calls, so
     * without the view all tab switches do nothing.
     */
    private var bottomNavView: BottomNavigationView? = null

    /**
     * Set by onItemSelected just before switching to the events tab. selectTab reads it and clears
     * it, so a later plain tap on the tab uses the default filter.
     */
    private var pendingEventNavigation: NavigateToEventAction? = null
    /**
     * Non-null only from awaitPushEvent until openPushEvent or showArticle clears it. While it is
     * null, the observer ignores every result.
     */
    private var pendingPushData: PushData? = null

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * the runnable posted to it runs on that thread.
     */
    private val handler = Handler()
    /**
     * Kept as one instance so removeCallbacks can cancel a refresh that was scheduled earlier.
     */
    private val eventExpiryRunnable = Runnable { eventViewModel.fetchEvents() }

    // Waits for the events to load, then opens the event referenced by the pending push data.
    private val pushEventObserver by lazy {
        object : Observer<Result<*>> {
            override fun onChanged(result: Result<*>?) {
                // Results other than Success are ignored, and the observer stays attached for the
                // next emission.
                if (result is Result.Success) {
                    pendingPushData?.let { pushData ->
                        val event = eventViewModel.getEventByUuid(pushData.eventUuid)
                        if (event != null) {
                            // The comparison is case-sensitive. Any other destination, including
                            // the empty one substituted when the metadata lacks the key, opens the
                            // survey fragment instead.
                            if (pushData.destination == "event") {
                                openPushEvent(event.uuid)
                            } else {
                                showArticle(event.uuid)
                            }
                        } else if (pushData.eventUuid.isNotEmpty()) {
                            Logger.warn("pushEventObserver: Can't find event for ${pushData.eventUuid}")
                        } else {
                            Logger.warn("pushEventObserver: push notification does not contain meta data!")
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        setupBottomNav()
        // Runs only on first creation, so recreating the activity does not report the launch or
        // fetch the message a second time.
        if (savedInstanceState == null) {
            handlePushIntent()
        }
        observeEventExpiry()
    }

    override fun onDestroy() {
        handler.removeCallbacks(eventExpiryRunnable)
        super.onDestroy()
    }

    private fun handlePushIntent() {
        // Intents that are not engagement pushes skip all push handling.
        if (intent.isMobileEngagementPush) {
            val hasExtras = intent.getBooleanExtra("hasExtras", false)
            val message = intent.getParcelableExtra<Message>("message")

            if (message != null) {
                // The launch is reported whenever a message is present, whether or not it has
                // extras.
                Engagement.getApiManager().sendAppLaunched(message.campaignId, message.campaignType)

                if (hasExtras) {
                    Engagement.getPushReceiver().fetchMessage(message.campaignId, object : ResultCallback<Message> {
                        override fun onSuccess(data: Message) {
                            if (data.hasExtras) {
                                // find returns the first metadata entry whose key matches ignoring
                                // case, so "EVENT_ID" also matches.
                                val eventId = data.metadata?.find {
                                    it.key.equals(
                                        "event_id",
                                        ignoreCase = true
                                    )
                                }?.value
                                val destination =
                                    data.metadata?.find {
                                        it.key.equals(
                                            "destination",
                                            ignoreCase = true
                                        )
                                    }?.value
                                if (eventId != null) {
                                    Logger.info("handlePushNotification: calling getSurveyEvent($eventId)!")
                                    // LiveData.observe must be called on the main thread, so the
                                    // observer is registered through runOnUiThread from inside the
                                    // fetch callback.
                                    runOnUiThread {
                                        awaitPushEvent(eventId, destination ?: "")
                                    }
                                } else {
                                    Logger.warn("handlePushNotification: Push notification does not contain event_id meta data!")
                                }
                            } else {
                                Logger.warn("handlePushNotification: push notification has no data")
                            }
                        }

                        override fun onFailure(e: Throwable) {
                            Logger.error(e, "Failed to get message for id: ${message.campaignId} ${e.message}")
                        }
                    })
                }
            }
        }
    }

    private fun setupBottomNav() {
        bottomNavView = findViewById<BottomNavigationView>(R.id.bnBottomNav)?.apply {
            // The listener passes back the Boolean from selectTab; when it returns false the view
            // does not show the item as selected.
            setOnNavigationItemSelectedListener { selectTab(it.itemId) }
        }

        // Selects news only when the container is empty. After recreation the fragment the system
        // restored stays in place. Setting selectedItemId triggers selectTab, which fills the
        // container.
        if (supportFragmentManager.findFragmentById(R.id.contentContainer) == null) {
            bottomNavView?.selectedItemId = R.id.home_bottom_nav_news
        }
    }

    private fun selectEventsTab() {
        bottomNavView?.selectedItemId = R.id.home_bottom_nav_events
    }

    // Refreshes the events once the next event's date has been reached.
    private fun observeEventExpiry() {
        eventViewModel.observeNextEvent().observe(this, Observer { event ->
            if (event != null) {
                // Cancels any earlier schedule, so at most one refresh is pending.
                handler.removeCallbacks(eventExpiryRunnable)

                // A missing startAt becomes 0, which gives a negative delay, so nothing is
                // scheduled. For example, a start time 90 seconds away gives a delay of 90000 ms.
                val expiryTime = event.startAt?.time ?: 0L
                val delay = (expiryTime - Date().time)

                if (delay > 0) {
                    handler.postDelayed(eventExpiryRunnable, delay)
                }
            }
        })
    }

    private fun replaceFragment(fragment: Fragment, tag: String? = null) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.contentContainer, fragment, tag)
            .commit()
    }

    private fun selectTab(itemId: Int): Boolean {
        // The events and profile branches commit their own tagged transactions and return early.
        // The tags let onDismiss and onStateChanged find those fragments later. The other tabs are
        // added without a tag, and unknown ids return false.
        val fragment: Fragment? = when (itemId) {
            R.id.home_bottom_nav_news -> NewsFragment.createInstance()
            R.id.home_bottom_nav_events -> {
                // onItemSelected always sets the filter type to 0. Without a pending action, the
                // default filter type is used and the uuid is empty.
                val eventFilter = pendingEventNavigation?.eventFilterType ?: EventsFragment.defaultFilterType
                val eventUuid = pendingEventNavigation?.eventUuid.orEmpty()
                pendingEventNavigation = null
                replaceFragment(EventsFragment.newInstance(eventFilter, eventUuid), EventsFragment.TAG)
                return true
            }
            R.id.home_bottom_nav_engage -> EngageFragment()
            R.id.home_bottom_nav_profile -> {
                replaceFragment(ProfileFragment.newInstance(), ProfileFragment.TAG)
                return true
            }
            R.id.home_bottom_nav_more -> MoreFragment.create()
            else -> null
        }

        if (fragment != null) {
            replaceFragment(fragment)
            return true
        }

        return false
    }

    override fun onItemAction(item: FeedItem) {
        onItemSelected(item.id)
    }

    override fun onItemSelected(eventUuid: String?) {
        // A null uuid becomes an empty string.
        pendingEventNavigation = NavigateToEventAction(eventUuid.orEmpty(), 0)
        selectEventsTab()
    }

    override fun onRewardSelected(rewardType: String, eventUuid: String?) {
        // Uses add rather than replace and pushes onto the back stack, so the current tab stays
        // underneath and back returns to it.
        supportFragmentManager.beginTransaction()
            .add(R.id.contentContainer, RewardFragment.newInstance(rewardType, eventUuid), RewardFragment.getLogTag())
            .addToBackStack(RewardFragment.getLogTag())
            .commit()
    }

    override fun onStateChanged(isClose: Boolean) {
        // Pops the top back-stack entry at once. Unless the flow was closed, it then rebinds the
        // tagged ProfileFragment. It also shows the bottom bar that onPrimaryActionClick hid.
        supportFragmentManager.popBackStackImmediate()
        if (!isClose) {
            val fragment = supportFragmentManager.findFragmentByTag(ProfileFragment.TAG)
            (fragment as? ProfileFragment)?.bindData()
        }

        bottomNavView?.isVisible = true
    }

    override fun onDismiss() {
        // Both lookups tolerate absence; as? skips the refresh when that tab is not showing.
        val profileFragment = supportFragmentManager.findFragmentByTag(ProfileFragment.TAG)
        (profileFragment as? ProfileFragment)?.bindData()

        val eventsFragment = supportFragmentManager.findFragmentByTag(EventsFragment.TAG)
        (eventsFragment as? EventsFragment)?.refreshProfile()
    }

    override fun showPointsExplanation() = onPointsClick()

    /**
     * Home is the first tab, the news.
     */
    override fun openHome() {
        bottomNavView?.selectedItemId = R.id.home_bottom_nav_news
    }

    override fun onPointsClick() {
        supportFragmentManager.beginTransaction()
            .add(R.id.contentContainer, PointsFragment())
            .addToBackStack(null)
            .commit()
    }

    override fun onVolunteerFormClick() {
        bottomNavView?.selectedItemId = R.id.home_bottom_nav_engage
    }

    override fun onFaqClick() {
        // Added to android.R.id.content, so it covers the whole activity, bottom bar included,
        // rather than only the tab container.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
            .add(android.R.id.content, FaqFragment())
            .addToBackStack(null)
            .commit()
    }

    override fun openFaq() = onFaqClick()

    override fun onSurveyDone() {
        supportFragmentManager.popBackStackImmediate()
    }

    override fun onPastEventsClick() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
            .add(android.R.id.content, PastEventsFragment())
            .addToBackStack(null)
            .commit()
    }

    override fun onRewardsInfoClick() {
        selectEventsTab()
    }

    override fun onPrimaryActionClick() {
        supportFragmentManager.beginTransaction()
            .add(R.id.contentContainer, ProfileUpdateFragment.newInstance(false), ProfileUpdateFragment.getTag())
            .addToBackStack(null)
            .commit()

        // Stays hidden until onStateChanged or onBackPressed makes it visible again.
        bottomNavView?.isVisible = false
    }

    override fun onRewardClaimed() {
        supportFragmentManager.beginTransaction()
            .add(R.id.contentContainer, RewardConfirmationFragment.newInstance(), RewardConfirmationFragment.CONFIRMATION_TAG)
            .addToBackStack(RewardConfirmationFragment.CONFIRMATION_TAG)
            .commit()
    }

    override fun onMyRalliesClick() {
        bottomNavView?.selectedItemId = R.id.home_bottom_nav_profile
    }

    override fun onEmptyActionClick() {
        // The back press runs before the tab switch, so the top entry is popped first.
        onBackPressed()
        selectEventsTab()
    }

    override fun onBackPressed() {
        // Checked before super.onBackPressed, while the fragment may still be present. The bar is
        // restored only when that fragment exists.
        if (supportFragmentManager.findFragmentByTag(ProfileUpdateFragment.getTag()) != null) {
            bottomNavView?.isVisible = true
        }
        super.onBackPressed()
    }

    private fun openPushEvent(eventId: String) {
        // Removing the observer and clearing the pending data keeps later emissions from reopening
        // the same event.
        eventViewModel.observeEvents().removeObserver(pushEventObserver)
        pendingPushData = null
        onItemSelected(eventId)
    }

    private fun awaitPushEvent(eventId: String, destination: String) {
        pendingPushData = PushData(eventId, destination)
        // Observes with this activity as lifecycle owner. If the stream already holds a value, the
        // observer receives it once the activity is active.
        eventViewModel.observeEvents().observe(this, pushEventObserver)
    }

    private fun showArticle(eventId: String) {
        // Same cleanup as openPushEvent, followed by a survey fragment stacked over the current
        // tab.
        eventViewModel.observeEvents().removeObserver(pushEventObserver)
        pendingPushData = null

        supportFragmentManager.beginTransaction()
            .add(R.id.contentContainer, EventSurveyFragment.newInstance(eventId))
            .addToBackStack(null)
            .commit()
    }

    /**
     * eventFilterType is passed to EventsFragment.newInstance as the filter for the events tab.
     */
    data class NavigateToEventAction(val eventUuid: String, val eventFilterType: Int)
    data class PushData(val eventUuid: String, val destination: String)
}
