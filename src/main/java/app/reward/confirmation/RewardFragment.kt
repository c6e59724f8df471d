/*
 * Shows the details of one reward kind, lets the user pick an eligible upcoming event where the
 * reward needs one, and asks ProfileViewModel to redeem it. The arguments set by newInstance are
 * read in onCreate. onAttach takes the host Listener, the UserRepository and the activity-scoped
 * view models. onViewCreated builds the detail view for the reward and starts watching the redeem
 * state. Picking an event enables the action button, and a click disables it and calls
 * redeemReward. Success notifies the listener, refreshes the profile and removes the fragment,
 * while an error re-enables the button and shows a toast.
 */
package app.reward.confirmation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.event.Reward
import app.event.Reward.GiftCardReward
import app.event.Reward.PictureWithPotusReward
import app.event.Reward.RewardFactory
import app.event.Reward.VipUpgradeReward
import app.event.Result
import app.event.UserRepository
import app.event2.EventObserver
import app.feature.pastevents.ProfileViewModel
import app.network.ConnectionException
import app.ui.util.ErrorToast
import app.view.ext.setInvisible
import com.alsania.android.data.EventRecord
import com.alsania.android.data.model.RewardType
import com.alsania.android.presentation.feature.events.EventViewModel
import com.dravovo.americafirst.R
import retrofit2.HttpException
import timber.log.Timber
import java.util.Date

/**
 * A simple [Fragment] subclass.
 *
 */
class RewardFragment : Fragment(), RewardEventAdapter.OnEventClickListener {

    /**
     * Set only in onCreate from the arguments. It is null when the type string is missing or
     * matches no reward class; then no detail view is built and the eligibility check gets an
     * empty class name.
     */
    private var rewardOption: Reward? = null
    /**
     * When not null, buildEventList looks up only this one event instead of all of the user's
     * events.
     */
    private var eventUuid: String? = null
    /**
     * Both view models are obtained with the activity as owner, so they are shared with everything
     * else scoped to that activity, and they stay null if activity was null in onAttach.
     */
    private var rewardViewModel: ProfileViewModel? = null
    private var eventsViewModel: EventViewModel? = null
    private var actionButton: Button? = null
    private var detailContainer: ViewGroup? = null
    private lateinit var listener: Listener
    private lateinit var profileRepository: UserRepository
    /**
     * Holds the user's event selection, and the action button's click handlers read it. It stays
     * null when the event list is empty, which keeps the button disabled.
     */
    private var eventsAdapter: RewardEventAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reward, container, false)
    }

    /**
     * The host context must implement Listener or attaching fails with a RuntimeException. It also
     * supplies the repository instance used by buildEventList.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        context.run {
            if (this is Listener) {
                listener = this
            } else {
                throw RuntimeException("$this must implement RewardFragment.Listener")
            }
            profileRepository = UserRepository.getInstance(this)
        }

        activity?.let { fragmentActivity ->
            this.rewardViewModel = getProfileViewModel(fragmentActivity)
            this.eventsViewModel = getEventViewModel(fragmentActivity)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            closeFragment()
        }

        actionButton = view.findViewById(R.id.button)
        detailContainer = view.findViewById(R.id.reward_detail_container)

        // rewardOption is a mutable property, so Kotlin cannot smart-cast it and the explicit cast
        // is needed. The else branch does nothing, so a null or unknown reward leaves the container
        // empty and the button in its layout state.
        when (rewardOption) {
            is GiftCardReward -> showGiftCardReward(rewardOption as GiftCardReward)
            is VipUpgradeReward -> setupVipUpgradeView()
            is PictureWithPotusReward -> setupPictureWithPotusView()
            else -> {
            }
        }

        // Observing starts after actionButton is assigned, so the error branch can re-enable it.
        observeRewardResult()
    }

    /**
     * The clicked event is not stored here; the click handlers read the adapter's selectedEvent
     * when the button is pressed.
     */
    override fun onEventClick(event: EventRecord) {
        actionButton?.isEnabled = true
    }

    private fun observeRewardResult() {
        // Observed with viewLifecycleOwner, so results stop arriving once the view is destroyed.
        rewardViewModel?.getRedeemState()?.observe(viewLifecycleOwner, EventObserver { result ->
            when (result) {
                is Result.Success -> {
                    listener.onRewardClaimed()
                    rewardViewModel?.fetchProfile()
                    closeFragment()
                }
                is Result.Error -> {
                    // The click handlers disable the button before redeeming, so every error must
                    // turn it back on to allow a retry.
                    actionButton?.isEnabled = true
                    // Any HttpException gives the generic toast. With a null or 200 code, a
                    // message is shown if present, otherwise a ConnectionException gives the
                    // connection toast and anything else the generic one. Any other code, for
                    // example 500 with message "x", gives the generic toast and the message is
                    // ignored.
                    if (result.throwable is HttpException) {
                        showGenericErrorDialog()
                    } else if (result.errorResponseCode == null || result.errorResponseCode == 200) {
                        if (result.message != null) {
                            showDialogMessage(result.message)
                        } else if (result.throwable is ConnectionException) {
                            showConnectionErrorDialog()
                        } else {
                            showGenericErrorDialog()
                        }
                    } else {
                        showGenericErrorDialog()
                    }
                }
                else -> {
                }
            }
        })
    }

    /**
     * The message is always logged; the toast appears only while a context is available.
     */
    private fun showDialogMessage(message: String) {
        Timber.w(message)
        context?.let {
            ErrorToast.createErrorToast(it, layoutInflater, message).show()
        }
    }

    private fun showConnectionErrorDialog() {
        context?.let {
            ErrorToast.createErrorToast(it, layoutInflater, getString(R.string.general_connection_error)).show()
        }
    }

    private fun showGenericErrorDialog() {
        context?.let {
            ErrorToast.createError404Toast(it, layoutInflater).show()
        }
    }

    /**
     * removeAllViews first, so a repeated call replaces the content instead of stacking it.
     * Inflating with attachToRoot true returns the container itself, so the lookups below search
     * inside it.
     */
    private fun setupPictureWithPotusView() {
        detailContainer?.run {
            removeAllViews()

            val view = layoutInflater.inflate(R.layout.view_reward_with_events, this, true)

            view.findViewById<TextView>(R.id.tv_detail_title)?.run {
                text = getString(R.string.reward_picture_text)
            }

            view.findViewById<TextView>(R.id.tv_detail_text)?.run {
                text = getString(R.string.reward_detail_pwp_text)
            }

            view.findViewById<TextView>(R.id.tv_vip_ticket_text)?.run {
                setInvisible(true)
            }

            val eventListTitle: TextView = view.findViewById(R.id.tv_event_list_title)
            val eventsList: RecyclerView = view.findViewById(R.id.rv_events)
            // For an empty list the empty title is shown, the list is hidden and no adapter is
            // created, so eventsAdapter keeps its earlier value, which is null on the first build.
            buildEventList().run {
                if (isEmpty()) {
                    eventListTitle.text = getString(R.string.reward_detail_empty_list_title)
                    eventsList.visibility = View.INVISIBLE
                } else {
                    eventListTitle.text = getString(R.string.reward_detail_event_list_title)
                    eventsList.visibility = View.VISIBLE
                    // Unlike the VIP view, this list does not show VIP counts.
                    eventsAdapter = RewardEventAdapter(this, showVipsCount = false,
                        listener = this@RewardFragment)
                    eventsList.adapter = eventsAdapter
                }
            }
        }
        actionButton?.run {
                // Enabled only if the adapter already has a selection; a null adapter leaves it
                // disabled.
                isEnabled = eventsAdapter?.selectedEvent != null
                setOnClickListener {
                    // A click with no selection does nothing. Otherwise the button is disabled
                    // until observeRewardResult gets a result, which blocks a second request.
                    eventsAdapter?.selectedEvent?.let { event ->
                        isEnabled = false
                        rewardViewModel?.redeemReward(RewardType.PICTURE_WITH_POTUS,
                            event.uuid)
                    }
                }
            }
    }

    /**
     * Same flow as setupPictureWithPotusView, but it uses the VIP texts, shows VIP counts, redeems
     * RewardType.VIP_UPGRADE and leaves tv_vip_ticket_text as laid out.
     */
    private fun setupVipUpgradeView() {
        detailContainer?.run {
            removeAllViews()

            val view = layoutInflater.inflate(R.layout.view_reward_with_events, this, true)

            view.findViewById<TextView>(R.id.tv_detail_title)?.run {
                text = getString(R.string.reward_detail_expedited_entry_title)
            }

            view.findViewById<TextView>(R.id.tv_detail_text)?.run {
                text = getString(R.string.reward_detail_vip_text)
            }

            val eventListTitle: TextView = view.findViewById(R.id.tv_event_list_title)
            val eventsList: RecyclerView = view.findViewById(R.id.rv_events)
            buildEventList().run {
                if (this.isEmpty()) {
                    eventListTitle.text = getString(R.string.reward_detail_empty_list_title)
                    eventsList.visibility = View.INVISIBLE
                } else {
                    eventListTitle.text = getString(R.string.reward_detail_event_list_title)
                    eventsList.visibility = View.VISIBLE
                    eventsAdapter = RewardEventAdapter(this, showVipsCount = true,
                        listener = this@RewardFragment)
                    eventsList.adapter = eventsAdapter
                }
            }
        }
        actionButton?.run {
            isEnabled = eventsAdapter?.selectedEvent != null
            setOnClickListener {
                eventsAdapter?.selectedEvent?.let { event ->
                    isEnabled = false
                    rewardViewModel?.redeemReward(RewardType.VIP_UPGRADE,
                        event.uuid)
                }
            }
        }
    }

    // Upcoming events of the user for which the selected reward can be redeemed
    private fun buildEventList(): List<EventRecord> {
        // With an event uuid the list holds at most one event; listOfNotNull turns a failed lookup
        // into an empty list.
        val userEvents = if(eventUuid != null) {
            listOfNotNull(profileRepository.getEvent(eventUuid!!))
        } else {
            profileRepository.events
        }

        return mutableListOf<EventRecord>().apply {
            // The current time is read once. Only events dated strictly after it pass, and a null
            // date fails because null == true is false.
            val today = Date()
            for(userEvent in userEvents) {
                if (userEvent.eventDate?.after(today) == true) {
                    // Events the events view model does not know are skipped. The rest must pass
                    // RewardFactory.isRewardEligible for the reward's class name, or an empty name
                    // when rewardOption is null.
                    eventsViewModel?.getEventByUuid(userEvent.eventUuid)?.let { eventListItem ->
                        if(RewardFactory.isRewardEligible(userEvent, eventListItem,
                                rewardOption?.className ?: "")) {
                            // Marks whether the user already requested this reward for the event.
                            // For example, a VipUpgradeReward with isVipRequested null gives
                            // false, and gift cards always give false.
                            val isVip = when (rewardOption) {
                                is VipUpgradeReward -> userEvent.isVipRequested == true
                                is PictureWithPotusReward -> userEvent.isPictureWithPotusRequested == true
                                else -> false
                            }
                            // The row takes its uuid, label and vipUpgradesLeft from the view
                            // model's event, not from the user's own record.
                            this.add(
                                EventRecord(
                                    eventListItem.uuid,
                                    eventListItem.label,
                                    isVip,
                                    eventListItem.vipUpgradesLeft))
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when fragmentManager is null. commit schedules the removal rather than running
     * it at once.
     */
    private fun closeFragment() {
        fragmentManager?.apply {
            beginTransaction().apply {
                remove(this@RewardFragment)
                commit()
            }
        }
    }

    /**
     * No event is needed here, so the button is enabled right away and redeemReward is called
     * without an event uuid. The parameter shadows the rewardOption property.
     */
    private fun showGiftCardReward(rewardOption: GiftCardReward) {
        detailContainer?.run {
            removeAllViews()

            val view = layoutInflater.inflate(R.layout.view_reward_giftcard, this, true)
            view.findViewById<TextView>(R.id.tv_detail_title)?.run {
                text = getString(R.string.reward_gift_card_title, rewardOption.giftCardValue)
            }
        }

        actionButton?.run {
            isEnabled = true
            setOnClickListener {
                isEnabled = false
                rewardViewModel?.redeemReward(RewardType.GIFT_CARD)
            }
        }
    }

    /**
     * The factory receives the application, and the activity is the owner, so repeated calls
     * return the same instance.
     */
    private fun getProfileViewModel(fragmentActivity: FragmentActivity) =
        ViewModelProviders.of(fragmentActivity, ProfileViewModel.ProfileViewModelFactory(
            fragmentActivity.application)).get(ProfileViewModel::class.java)

    private fun getEventViewModel(fragmentActivity: FragmentActivity) =
        ViewModelProviders.of(fragmentActivity, EventViewModel.EventViewModelFactory(
            fragmentActivity.application)).get(EventViewModel::class.java)

    companion object {
        private val TAG = RewardFragment::class.java.simpleName

        fun getLogTag(): String {
            return TAG
        }

        // eventUuid may be null; it is stored anyway, and onCreate then reads it back as null.
        fun newInstance(rewardType: String, eventUuid: String?): RewardFragment {
            val newFragment = RewardFragment()
            val args = Bundle().apply {
                this.putString(ARG_REWARD_TYPE, rewardType)
                this.putString(ARG_EVENT_UUID, eventUuid)
            }
            newFragment.arguments = args
            return newFragment
        }

    }

    /**
     * Implemented by the host context; onRewardClaimed is called once per successful redeem
     * result, before the fragment is removed.
     */
    interface Listener {
        fun onRewardClaimed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventUuid = arguments?.getString(ARG_EVENT_UUID)

        // The type string is checked against gift card, picture-with-POTUS and VIP upgrade in that
        // order, and the first match wins. Any other string leaves rewardOption null.
        rewardOption = arguments?.getString(ARG_REWARD_TYPE)?.let { type ->
            when {
                RewardFactory.matchesClass(type, GiftCardReward::class.java) ->
                    GiftCardReward(true)
                RewardFactory.matchesClass(type, PictureWithPotusReward::class.java) ->
                    PictureWithPotusReward(true)
                RewardFactory.matchesClass(type, VipUpgradeReward::class.java) ->
                    VipUpgradeReward(true, ticketCount = 0)
                else -> null
            }
        }
    }

}

/**
 * These keys tie newInstance to onCreate; both must use the same names for the arguments to be
 * found.
 */
private const val ARG_REWARD_TYPE = "ARG_REWARD_TYPE"
private const val ARG_EVENT_UUID = "ARG_EVENT_UUID"
