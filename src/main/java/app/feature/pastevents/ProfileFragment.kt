/*
 * Shows a user profile screen with point totals, a list of events and a list of reward cards, and
 * routes taps to a parent that implements ProfileListener. onAttach resolves that parent and
 * builds the repository, list builder and shared EventViewModel; onViewCreated wires views and
 * adapters, hides the lists behind a spinner and subscribes to the view model's events. onResume
 * either triggers a fetch or calls bindData directly, and a successful fetch result also ends in
 * bindData, which fills every section from the repository and view model. onDetach drops the
 * references that onAttach created, so binding after detach leaves those sections empty.
 */
package app.feature.pastevents

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.screen.AnalyticsScreen
import app.data.UrlProvider
import app.event.CalendarEvent
import app.event.EventListItem
import app.event.EventMapper
import app.event.Reward
import app.event.Result
import app.event.UserRepository
import app.extensions.clearItemDecorations
import app.extensions.getParentAs
import app.extensions.launchUrl
import app.network.ConnectionException
import app.ui.util.ErrorToast
import app.view.ext.setVisible
import com.alsania.android.presentation.core.widget.HeaderView
import com.alsania.android.presentation.core.widget.LoadingLogoView
import com.alsania.android.presentation.core.widget.SpacingItemDecoration
import com.alsania.android.presentation.feature.events.EventViewModel
import com.alsania.android.presentation.feature.events.RewardsAdapter
import com.alsania.android.presentation.feature.home.HomeScreen
import com.alsania.android.presentation.feature.tickets.EventTicketsActivity
import com.dravovo.americafirst.R
import retrofit2.HttpException
import util.log.Logger
import java.net.HttpURLConnection
import java.text.NumberFormat
import java.util.Date

/**
 * Hosted by a parent that must be a HomeScreen implementing ProfileListener; the view model is
 * scoped to the activity, so loaded events survive this fragment being recreated.
 */
class ProfileFragment : Fragment() {

    private lateinit var headerView: HeaderView
    private lateinit var tvAvailablePoints: TextView
    private lateinit var tvLifeTimePoints: TextView
    private lateinit var eventsViewTitle: TextView
    private lateinit var eventsView: RecyclerView
    private lateinit var rewardsViewTitle: TextView
    private lateinit var rewardsViewTerms: TextView
    private lateinit var rewardsView: RecyclerView
    /**
     * The nullable fields below are set in onAttach or onViewCreated, and every use goes through a
     * safe call, so a call after onDetach does nothing instead of crashing.
     */
    private var loadingSpinner: LoadingLogoView? = null
    private var userRepository: UserRepository? = null
    /**
     * Uses the default locale's grouping, so a balance of 12345 is shown as "12,345" in a US
     * locale.
     */
    private val numberFormat = NumberFormat.getNumberInstance()
    private var eventsAdapter: EventListAdapter? = null
    private var eventsViewModel: EventViewModel? = null
    private var rewardsAdapter: RewardsAdapter? = null
    private var eventListBuilder: EventListBuilder? = null
    private var listener: ProfileListener? = null

    /**
     * Clears what onAttach created; onAttach builds fresh instances on the next attach.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
        userRepository = null
        eventsViewModel = null
        eventListBuilder = null
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            containerView: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_profile, containerView, false)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast check below requires the parent to be a HomeScreen as well, because several
        // click handlers cast the listener to HomeScreen to call showPointsExplanation.
        listener = getParentAs(ProfileListener::class.java)
        if (listener !is HomeScreen) {
            throw RuntimeException("$context must implement PointsExplanationListener")
        }
        val store = UserRepository.getInstance(context)
        val eventMapper = EventMapper()
        eventListBuilder = EventListBuilder(store, eventMapper)
        userRepository = store
        // Both view models are obtained with the activity as owner, so the same instances are
        // shared with other fragments of that activity.
        activity?.apply {
            val factory = EventViewModel.EventViewModelFactory(application)
            eventsViewModel = ViewModelProviders.of(this, factory).get(EventViewModel::class.java)
            ViewModelProviders.of(
                    this, ProfileViewModel.ProfileViewModelFactory(application)
            ).get(ProfileViewModel::class.java)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Header actions: primary goes to the listener, secondary opens the donate URL, tertiary
        // opens tickets.
        headerView = view.findViewById<HeaderView>(R.id.header).apply {
            setAttributes(buildHeaderState(context))
            setOnTertiaryActionItemClickListener(TicketsClickListener(this))
            setOnSecondaryActionItemClickListener(PointsInfoClickListener(this))
            setOnPrimaryActionItemClickListener(object : HeaderView.PrimaryActionItemClickListener {
                override fun onClick() {
                    listener?.onPrimaryActionClick()
                }
            })
            // The tickets action stays hidden until bindData learns from the view model whether a
            // ticket is available.
            setTertiaryActionItemVisible(false)
        }
        tvAvailablePoints = view.findViewById(R.id.tv_available_points)
        tvLifeTimePoints = view.findViewById(R.id.tv_lifetime_points)
        eventsViewTitle = view.findViewById(R.id.tv_user_events_title)
        eventsView = view.findViewById(R.id.rv_user_events)
        rewardsViewTitle = view.findViewById(R.id.tv_user_rewards_title)
        // Underlines the terms text across its whole length only when it is not blank; blank or
        // null text is left unchanged, but the click handler is attached either way.
        rewardsViewTerms = view.findViewById<TextView>(R.id.tv_user_rewards_terms).apply {
            text?.let {
                if (it.isBlank()) {
                    null
                } else {
                    it
                }
            }?.run {
                val spannable = SpannableString(this)
                spannable.setSpan(UnderlineSpan(), 0, spannable.length, 0)
                text = spannable
            }
            setOnClickListener(TermsClickListener(this))
        }
        rewardsView = view.findViewById(R.id.rv_user_rewards)
        loadingSpinner = view.findViewById(R.id.loading_spinner)
        view.findViewById<TextView>(R.id.tv_how_to_earn)?.run {
            setOnClickListener {
                (listener as? HomeScreen)?.showPointsExplanation()
            }
        }
        // An Event item reports its uuid, while an Empty placeholder item opens the rewards
        // information instead.
        eventsAdapter = EventListAdapter(listener = object : EventListAdapter.OnEventClickListener {
            override fun onEventClick(item: CalendarEvent) {
                when (item) {
                    is CalendarEvent.Event -> listener?.onItemSelected(item.uuid)
                    is CalendarEvent.Empty -> listener?.onRewardsInfoClick()
                }
            }

        })
        eventsView.adapter = eventsAdapter
        rewardsAdapter = RewardsAdapter(
                R.layout.item_profile_reward, listener = object : RewardsAdapter.OnRewardClickListener {

            // An empty rewards list sends the user to the points explanation, like the "how to
            // earn" link.
            override fun onRewardsEmpty() {
                (listener as? HomeScreen)?.showPointsExplanation()
            }

            override fun onRewardClick(e: EventListItem?, option: Reward) {
                listener?.onRewardSelected(option.className, e?.uuid)
            }

        })
        rewardsView.adapter = rewardsAdapter
        rewardsView.apply {
            // Decorations are cleared before one is added so that recreating the view does not
            // stack spacing on the same RecyclerView.
            clearItemDecorations()
            addItemDecoration(
                    SpacingItemDecoration(
                            resources.getDimensionPixelSize(R.dimen.profile_reward_cards_spacing)
                    )
            )
        }
        // The observer is registered with viewLifecycleOwner, so it is removed when the view is
        // destroyed and re-added on the next onViewCreated.
        observeEvents()
        // The lists are INVISIBLE rather than GONE, which keeps their layout space while the
        // spinner shows; bindData makes them visible again.
        loadingSpinner?.let { it.setVisible(true) }
        eventsViewTitle.visibility = View.INVISIBLE
        eventsView.visibility = View.INVISIBLE
        rewardsViewTitle.visibility = View.INVISIBLE
        rewardsViewTerms.visibility = View.INVISIBLE
        rewardsView.visibility = View.INVISIBLE
        view.findViewById<TextView>(R.id.tv_past_events)?.setOnClickListener {
            listener?.onPastEventsClick()
        }
        AnalyticsTracker.trackScreen(AnalyticsScreen.Profile)
    }

    /**
     * Runs after onViewCreated, so the observer is already registered when fetchEvents posts a
     * result.
     */
    override fun onResume() {
        super.onResume()
        eventsViewModel?.run {
            // Reuse already loaded events unless nothing was loaded or the last load failed
            if (observeEvents().value.let {
                        it == null || it is Result.Error<*>
                    }) {
                fetchEvents()
            } else {
                bindData()
            }
        }
    }

    /**
     * Inside run, observeEvents() resolves to the view model's method, which returns the LiveData
     * being observed, not to this fragment function.
     */
    private fun observeEvents() {
        eventsViewModel?.run {
            observeEvents().observe(viewLifecycleOwner, object : Observer<Result<Collection<EventListItem>>> {
                override fun onChanged(event: Result<Collection<EventListItem>>?) {
                    when (event) {
                        is Result.Success -> retry()
                        is Result.Error -> {
                            // Destructures the error into its throwable, HTTP response code and
                            // message.
                            val (throwable, errorResponseCode, message) = event
                            when {
                                throwable is ConnectionException -> {
                                    showConnectionError()
                                }
                                // A server message is shown only when the error is neither a
                                // connection nor an HTTP exception, the code is exactly 200 and
                                // the message is non-empty; for example, code 404 with any message
                                // shows the no-data toast.
                                throwable is HttpException || errorResponseCode == null || errorResponseCode != HttpURLConnection.HTTP_OK || (message == null || message.isEmpty()) -> {
                                    showNoDataDialog()
                                }
                                else -> {
                                    showMessage(message)
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            })
        }
    }

    /**
     * Called when the view model reports success, so binding waits until events have loaded.
     */
    private fun retry() {
        bindData()
    }

    private fun showConnectionError() {
        context?.run {
            val message = getString(R.string.general_connection_error)
            ErrorToast.createErrorToast(this, layoutInflater, message).show()
        }
    }

    /**
     * Shown for HTTP failures, missing or non-200 codes and empty messages.
     */
    private fun showNoDataDialog() {
        context?.run {
            ErrorToast.createError404Toast(this, layoutInflater).show()
        }
    }

    /**
     * The message is logged as well as shown in the toast.
     */
    private fun showMessage(message: String) {
        Logger.log(message)
        context?.run {
            ErrorToast.createErrorToast(this, layoutInflater, message).show()
        }
    }

    /**
     * Public, so it can be triggered from outside as well as by onResume and a successful load.
     */
    fun bindData() {
        loadingSpinner?.fadeOut()
        tvAvailablePoints.text = numberFormat.format(userRepository?.pointsBalance)
        tvLifeTimePoints.text = numberFormat.format(userRepository?.lifetimePoints)
        // A missing view model counts as no ticket available, which keeps the tickets action
        // hidden.
        val isTicketAvailable = eventsViewModel?.isTicketAvailable() ?: false
        headerView.setTertiaryActionItemVisible(isTicketAvailable)
        // The user's own events from the repository feed the reward counts, while the view model's
        // events feed the event cards.
        val profileEvents = userRepository?.events ?: emptyList()
        val events = eventsViewModel?.allEvents ?: emptyList()
        val cards = eventListBuilder?.buildEventList(events) ?: emptyList()
        eventsAdapter?.setEvents(cards)
        eventsViewTitle.visibility = View.VISIBLE
        eventsView.visibility = View.VISIBLE
        // One timestamp is taken so that both counts below use the same cutoff.
        val currentDate = Date()
        // Rewards are rebuilt only when verification data exists; otherwise the adapter keeps
        // whatever it held, yet the section is still shown. A request counts only when its event
        // date is after now, and a null date is never counted because of the comparison with true.
        // For example, with one future VIP request and one past VIP request, the VIP count is 1.
        userRepository?.verification?.let { verification ->
            val rewards = Reward.createRewardsFromFlags(
                    verification.isVerified,
                    verification.isVip,
                    verification.isPictureWithPotus,
                    profileEvents.count { it.isVipRequested && (it.eventDate?.after(currentDate) == true) },
                    profileEvents.count { it.isPictureWithPotusRequested && (it.eventDate?.after(currentDate) == true) }
            )
            rewardsAdapter?.setRewards(rewards)
        }
        rewardsViewTitle.visibility = View.VISIBLE
        rewardsViewTerms.visibility = View.VISIBLE
        rewardsView.visibility = View.VISIBLE
    }

    /**
     * All four icons share the red tint; only the logo sets an explicit height.
     */
    private fun buildHeaderState(context: Context): HeaderView.Attributes {
        val iconTint = ContextCompat.getColor(context, R.color.red)
        return HeaderView.Attributes(
                icon = HeaderView.Icon(
                        R.drawable.logo_condensed, iconTint,
                        height = context.resources.getDimensionPixelSize(R.dimen.header_logo_height)
                ),
                primaryActionItem = HeaderView.ActionItem(
                        icon = HeaderView.Icon(R.drawable.ic_edit, iconTint),
                ),
                secondaryActionItem = HeaderView.ActionItem(
                        icon = HeaderView.Icon(R.drawable.ic_contribute, iconTint)
                ),
                tertiaryActionItem = HeaderView.ActionItem(
                        icon = HeaderView.Icon(R.drawable.ic_ticket, iconTint),
                )
        )
    }

    /**
     * Opens the donate URL from the header's context; it does nothing if that context is null.
     */
    internal class PointsInfoClickListener(
            private val headerView: HeaderView
    ) : HeaderView.SecondaryActionItemClickListener {

        override fun onClick() {
            headerView.context?.apply {
                launchUrl(UrlProvider.getDonateUrl())
            }
        }

    }

    /**
     * Opens the tickets screen, passing null as the first argument to createIntent.
     */
    internal class TicketsClickListener(
            private val headerView: HeaderView
    ) : HeaderView.TertiaryActionItemClickListener {

        override fun onClick() {
            headerView.context?.apply {
                startActivity(EventTicketsActivity.createIntent(null, this))
            }
        }

    }

    /**
     * Opens the rewards terms URL when the terms text is tapped.
     */
    internal class TermsClickListener(
            private val textView: TextView
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            textView.context?.apply {
                launchUrl(UrlProvider.getRewardsTermsUrl())
            }
        }

    }

    /**
     * Implemented by the parent; event and reward uuids may be null, for example when a reward is
     * tapped without an associated event.
     */
    interface ProfileListener {

        fun onItemSelected(uuid: String?)

        fun onRewardSelected(reward: String, uuid: String?)

        fun onPastEventsClick()

        fun onRewardsInfoClick()

        fun onPrimaryActionClick()

    }

    companion object {
        /**
         * The class's simple name, exposed together with a no-argument factory.
         */
        val TAG = ProfileFragment::class.java.simpleName
        fun newInstance() = ProfileFragment()
    }

}
