/*
 * Renders one event card in the flex adapter list. On each bind, the event's registration status,
 * check-in ability, signup flag, external URL and category are reduced to a single EventCardState
 * subclass, and the views are filled from that state. bindViewHolder runs buildState, then
 * bindContent (header, icons, action button, registered message, FAQ, share), then bindSections
 * (details panel via bindDetails, register upsell, rewards list), then the banner. Taps reach the
 * constructor callbacks as EventCardAction values. The details expanded flag is written back into
 * the item, and the decorator and rewards adapter it holds are cleared in unbind together with the
 * click listeners.
 */
package com.alsania.android.presentation.feature.events.eventcard

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import app.event.EventListItem
import app.event.EventListItem.EventCategory
import app.event.EventListItem.RegistrationStatus
import app.event.Reward
import app.event.locationFullAddress
import app.extensions.clearItemDecorations
import app.view.ext.setVisible
import com.alsania.android.presentation.core.widget.DownArrowExpandableViewDecorator
import com.alsania.android.presentation.core.widget.SpacingItemDecoration
import com.alsania.android.presentation.core.widget.flexadapter.FlexItem
import com.alsania.android.presentation.core.widget.flexadapter.FlexViewHolder
import com.alsania.android.presentation.feature.events.RewardsAdapter
import com.alsania.android.presentation.feature.events.EventsViewModel.EventListItem.Event as EventItem
import com.dravovo.americafirst.R

/**
 * Also acts as the RewardsAdapter listener, so reward taps and the empty-rewards case are routed
 * through this item to onRedeemReward and onEarnMorePoints.
 */
internal class EventCardItem(
    private val item: EventItem,
    private val onActionButtonClick: (action: EventCardAction) -> Unit,
    private val onGetDirectionsClick: (location: String) -> Unit,
    private val onCancelActionClick: (action: EventCardAction) -> Unit,
    private val onRedeemReward: (event: EventListItem?, reward: Reward) -> Unit,
    private val onEarnMorePoints: () -> Unit,
    private val onShareEvent: (event: EventListItem) -> Unit,
    private val onShowFaq: () -> Unit
) : FlexItem<EventCardItem.EventCardViewHolder>(EventCardItem::class.java.name), RewardsAdapter.OnRewardClickListener {

    override val layoutRes: Int
        get() = R.layout.item_events_event_card
    /**
     * Built by bindDetails from the first bound holder's arrow and body views, then reused on
     * rebinds until unbind clears it so a recycled holder gets a decorator over its own views.
     */
    private var decorator: DownArrowExpandableViewDecorator? = null
    /**
     * Created only when the rewards section is first shown and kept across rebinds; unbind drops
     * it along with the holder it served.
     */
    private var rewardsAdapter: RewardsAdapter? = null

    override fun createViewHolder(itemView: View): EventCardViewHolder {
        return EventCardViewHolder(itemView)
    }

    /**
     * Forwards the adapter's empty-rewards callback to onEarnMorePoints.
     */
    override fun onRewardsEmpty() {
        onEarnMorePoints()
    }

    /**
     * Passes the event and chosen reward through to onRedeemReward unchanged.
     */
    override fun onRewardClick(event: EventListItem?, option: Reward) {
        onRedeemReward(event, option)
    }

    /**
     * Listeners are cleared because their lambdas capture this item and its state, while the views
     * get recycled for other items. Dropping decorator and rewardsAdapter forces both to be
     * rebuilt against whichever holder binds next.
     */
    override fun unbind(holder: EventCardViewHolder) {
        super.unbind(holder)
        holder.actionButton?.setOnClickListener(null)
        holder.detailsHeaderContainer?.setOnClickListener(null)
        decorator = null
        holder.directionsView?.setOnClickListener(null)
        holder.cancelActionView?.setOnClickListener(null)
        rewardsAdapter = null
        holder.shareEventContainer?.setOnClickListener(null)
        holder.faqMessageView?.setOnClickListener(null)
        holder.faqIconView?.setOnClickListener(null)
    }

    /**
     * The state is recomputed on every bind, so changes to item.event show up on the next rebind
     * without any cached state.
     */
    override fun bindViewHolder(holder: EventCardViewHolder, position: Int) {
        val state = buildState(item.event)
        bindContent(holder, state)
        bindSections(holder, state)
        val bannerMsg = item.event.bannerMessage
        holder.banner.apply {
            // An empty bannerMessage hides the banner; the text is still assigned either way.
            visibility = if (bannerMsg.isNotEmpty()) View.VISIBLE else View.GONE
            text = bannerMsg
        }
    }

    private fun buildState(event: EventListItem): EventCardState {
        val registrationStatus = event.status
        // This icon is used only by EventUnregistered and EventSignupsDisabled. Other categories
        // map to 0, which bindImage treats as "hide the primary icon".
        val icon = when (event.category) {
            EventCategory.PoliticalCategory -> R.drawable.ic_elephant_white
            EventCategory.CoalitionCategory -> R.drawable.ic_coalition
            EventCategory.RallyCategory -> R.drawable.ic_tlogo
            else -> 0
        }

        // Branches are tried in order and the first match wins. For example, REGISTERED with
        // canCheckIn true gives EventRegisteredCheckIn, and without it gives EventRegistered. An
        // unregistered event with signups off and an empty externalUrl becomes EventSoldOut even
        // for an Unknown category, because that branch comes first. Unknown with a URL gives
        // EventHidden, and any other category with a URL gives LaunchUrl.
        return when {
            registrationStatus == RegistrationStatus.CHECKED_IN -> {
                EventCheckedIn(
                    R.string.events_view_ticket,
                    EventCardAction.ViewTicket,
                    EventCardAction.CancelCheckIn(item.event.uuid)
                )
            }

            registrationStatus == RegistrationStatus.REGISTERED && event.canCheckIn() -> {
                EventRegisteredCheckIn(EventCardAction.CheckIn(item.event.uuid), EventCardAction.CancelRegistration(item.event.uuid))
            }

            registrationStatus == RegistrationStatus.REGISTERED -> {
                EventRegistered(EventCardAction.CancelRegistration(item.event.uuid))
            }

            event.signupsEnabled -> {
                EventUnregistered(EventCardAction.Register(item.event.uuid), icon)
            }

            event.externalUrl.isEmpty() && !event.signupsEnabled -> {
                EventSoldOut()
            }

            event.category is EventCategory.Unknown -> EventHidden()

            else -> {
                EventSignupsDisabled(EventCardAction.LaunchUrl(event.externalUrl), icon)
            }
        }.also {
            // Event state overrides
            if (event.videoAvailable) {
                // For video events, the chosen state is changed in place. The button becomes Enter
                // Event, a cancel label of 0 hides the cancel link, and the upsell and rewards are
                // hidden. Icons, the registered message and the state's type are kept, so a
                // checked-in video event still shows the badge, check mark and share row.
                it.actionButtonLabelResId = R.string.events_enter_event
                it.actionButtonAction = EventCardAction.EnterEvent
                it.cancelActionLabelResId = 0
                it.showRegisterUpsell = false
                it.showRewards = false
            }
        }
    }

    /**
     * A drawable id of 0 hides the view. A height id of 0 leaves the layout height as it is, which
     * is how the secondary icon is bound.
     */
    private fun bindImage(view: ImageView?, drawableResId: Int, heightResId: Int) {
        view ?: return

        val isVisible = drawableResId != 0

        if (isVisible) {
            if (heightResId != 0) {
                // The height is written straight into the existing layout params, so it stays on
                // the recycled view until another bind sets it again.
                view.layoutParams.height = view.context.resources.getDimensionPixelSize(heightResId)
            }

            view.setImageResource(drawableResId)
        }

        view.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun bindSections(holder: EventCardViewHolder, state: EventCardState) {
        bindDetails(holder, state)

        // Shown only for EventUnregistered, the one state that sets showRegisterUpsell, and not
        // when the video override has turned it off.
        holder.registerUpsellContainer?.let { container ->
            container.visibility = if (state.showRegisterUpsell) View.VISIBLE else View.GONE
            if (container.visibility == View.VISIBLE) {
                holder.registerUpsellTitleView?.setTextColor(item.event.color)
            }
        }

        holder.rewardsContainer?.let { container ->
            container.visibility = if (state.showRewards) View.VISIBLE else View.GONE
            if (container.visibility == View.VISIBLE) {
                holder.rewardsTitleView?.setTextColor(item.event.color)
                // The adapter receives item.event and this item as its listener. setRewards runs
                // on every bind so the list follows item.rewards even when the adapter is reused.
                if (rewardsAdapter == null) {
                    rewardsAdapter = RewardsAdapter(R.layout.item_events_reward, item.event, this)
                }
                holder.rewardListView?.apply {
                    adapter = rewardsAdapter?.also { it.setRewards(item.rewards) }
                    // Old decorations are removed first; otherwise each rebind would add another
                    // spacing decoration and the gaps would grow.
                    clearItemDecorations()
                    addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.events_reward_cards_spacing)))
                }
            } else {
                holder.rewardListView?.apply {
                    // Detaching the adapter keeps a hidden list from holding the previous item's
                    // rewards.
                    adapter = null
                }
            }
        }
    }

    private fun bindContent(holder: EventCardViewHolder, state: EventCardState) {
        holder.topContainer?.setBackgroundColor(item.event.color)
        holder.categoryView?.text = item.event.typeName
        holder.labelView?.text = item.event.label
        holder.dateTimeView?.text = holder.itemView.context.getString(R.string.events_date_time, item.event.startDate, item.event.startTime)
        bindImage(holder.primaryIconView, state.iconResId, state.iconHeightResId)
        bindImage(holder.secondaryIconView, state.secondaryIconResId, 0)
        holder.actionButton?.apply {
            // The sold-out label never appears on the button. EventSoldOut sets it only so that
            // registeredMessageView below can show it, so a sold-out card has no button and shows
            // the sold-out text in the message line.
            val hasAction = state.actionButtonLabelResId != 0 && state.actionButtonLabelResId != R.string.events_sold_out

            if (hasAction) {
                setText(state.actionButtonLabelResId)
                setOnClickListener { onActionButtonClick(state.actionButtonAction) }
                setTextColor(item.event.color)
            }
            visibility = if (hasAction) View.VISIBLE else View.GONE
        }
        holder.registeredMessageView?.apply {
            // The message shows the sold-out text for EventSoldOut and the registered text
            // otherwise. It is visible only where showRegisteredMessage is true, which is
            // EventRegistered and EventSoldOut.
            setText(if (state.actionButtonLabelResId == R.string.events_sold_out) {
                state.actionButtonLabelResId
            } else {
                R.string.events_registered_msg
            })
            visibility = if (state.showRegisteredMessage) View.VISIBLE else View.GONE
        }
        // The FAQ link and icon appear only with the registered message and only for in-person
        // events. Listeners are attached only in that case.
        val showFaqViews = state.showRegisteredMessage && !item.event.isVirtual
        holder.faqMessageView?.setVisible(showFaqViews)
        holder.faqIconView?.setVisible(showFaqViews)
        if (showFaqViews) {
            holder.faqMessageView?.setOnClickListener { onShowFaq() }
            holder.faqIconView?.setOnClickListener { onShowFaq() }
        }
        holder.shareEventContainer?.apply {
            // Visibility is chosen by the state's type rather than its flags, so the video
            // override does not affect the share row.
            when (state) {
                is EventRegistered, is EventRegisteredCheckIn -> {
                    visibility = View.VISIBLE
                    holder.shareEventView?.setText(R.string.events_share_registration)
                    setOnClickListener { onShareEvent(item.event) }
                }
                is EventCheckedIn -> {
                    visibility = View.VISIBLE
                    holder.shareEventView?.setText(R.string.events_share_check_in)
                    setOnClickListener { onShareEvent(item.event) }
                }
                else -> {
                    visibility = View.GONE
                }
            }
        }
    }

    private fun bindDetails(holder: EventCardViewHolder, state: EventCardState) {
        // The animation length comes from the platform's short animation time, converted to a Long
        // for the decorator.
        if (decorator == null) {
            val headerIndicator = holder.downArrowView
            val detailsContainer = holder.detailsBodyContainer
            val animationDuration = holder.itemView.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

            decorator = DownArrowExpandableViewDecorator(headerIndicator, detailsContainer, animationDuration)
        }

        // Set initial expanded/collapsed state
        decorator?.expanded = item.expanded
        // The expanded flag is restored from the item before the listener is set. Each toggle
        // copies the new value back to item.expanded, so the panel keeps its open or closed state
        // when the card is rebound or recycled.
        holder.detailsHeaderContainer?.setOnClickListener {
            decorator?.apply {
                toggle()
                item.expanded = expanded
            }
        }

        holder.detailsTitleView?.setTextColor(item.event.color)
        holder.downArrowView?.setColorFilter(item.event.color)

        // Virtual events show a fixed string in place of the doors-open time. Otherwise the time
        // is uppercased with the default locale.
        holder.doorsOpenView?.text = if (item.event.isVirtual)
            holder.itemView.context.getString(R.string.event_item_virtual_event_text)
        else
            item.event.doorsOpen.toUpperCase()

        holder.directionsView.apply {
            if (item.event.isVirtual) {
                // Virtual events hide the directions link. In-person events get the full address
                // from locationFullAddress when the link is tapped.
                this?.setVisible(false)
            } else {
                this?.apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        onGetDirectionsClick(item.event.locationFullAddress())
                    }
                }
            }
        }

        holder.addressView?.apply {
            if (item.event.isVirtual) {
                visibility = View.GONE
            } else {
                val event = item.event
                // The address is built as newline-separated lines: name, address, the second
                // address line only if it is non-null and not blank, then city/state/zip. With no
                // second line, the result is three lines.
                val eventAddress = buildString {
                    append(event.locationName).append("\n")
                    append(event.locationAddress)
                    event.locationAddress2?.let {
                        if (it.isNotBlank()) {
                            append("\n")
                            append(it)
                        }
                    }
                    append("\n")
                    append(event.locationCityStateZip)
                }

                text = eventAddress
            }
        }

        holder.descriptionView?.text = item.event.description

        holder.cancelActionView?.apply {
            // A label of 0 hides the cancel link. That holds for EventUnregistered,
            // EventSignupsDisabled, EventSoldOut, EventHidden and any card changed by the video
            // override.
            val hasAction = state.cancelActionLabelResId != 0

            if (hasAction) {
                setText(state.cancelActionLabelResId)
                setOnClickListener { onCancelActionClick(state.cancelAction) }
            }

            visibility = if (hasAction) View.VISIBLE else View.GONE
        }
    }

    /**
     * Defaults of 0, false and NoAction mean "hide this part". The var fields are mutable only so
     * buildState can apply the video override. Subclasses pass the open properties as constructor
     * parameters, so the data classes compare on those values.
     */
    private sealed class EventCardState(val iconResId: Int = 0,
                                        val iconHeightResId: Int = 0,
                                        val secondaryIconResId: Int = 0,
                                        @StringRes open var actionButtonLabelResId: Int = 0,
                                        open var actionButtonAction: EventCardAction = EventCardAction.NoAction,
                                        val showRegisteredMessage: Boolean = false,
                                        var showRegisterUpsell: Boolean = false,
                                        var showRewards: Boolean = false,
                                        @StringRes var cancelActionLabelResId: Int = 0,
                                        open val cancelAction: EventCardAction = EventCardAction.NoAction)

    /**
     * Not registered with signups open: a category icon, a Register button and the register
     * upsell.
     */
    private data class EventUnregistered(override var actionButtonAction: EventCardAction,
                                         private val eventTypeIcon: Int) :
        EventCardState(iconResId = eventTypeIcon,
            iconHeightResId = R.dimen.events_event_type_icon_height,
            actionButtonLabelResId = R.string.events_register,
            actionButtonAction = actionButtonAction,
            showRegisterUpsell = true)

    /**
     * Registered but not yet able to check in: a badge icon, the registered message, rewards and a
     * cancel-registration link, with no action button.
     */
    private data class EventRegistered(override val cancelAction: EventCardAction) :
        EventCardState(iconResId = R.drawable.ic_badge,
            iconHeightResId = R.dimen.events_event_icon_height,
            showRegisteredMessage = true,
            showRewards = true,
            cancelActionLabelResId = R.string.events_cancel_registration,
            cancelAction = cancelAction)

    /**
     * Signups closed but an external URL exists: a category icon and a View More button that opens
     * the URL.
     */
    private data class EventSignupsDisabled(override var actionButtonAction: EventCardAction,
                                            private val eventTypeIcon: Int) :
        EventCardState(iconResId = eventTypeIcon,
            iconHeightResId = R.dimen.events_event_type_icon_height,
            actionButtonLabelResId = R.string.events_view_more,
            actionButtonAction = actionButtonAction)

    /**
     * Registered and able to check in: a badge, a Check In button, rewards and a
     * cancel-registration link, without the registered message.
     */
    private data class EventRegisteredCheckIn(override var actionButtonAction: EventCardAction,
                                              override val cancelAction: EventCardAction) :
        EventCardState(iconResId = R.drawable.ic_badge,
            iconHeightResId = R.dimen.events_event_icon_height,
            actionButtonLabelResId = R.string.events_check_in,
            actionButtonAction = actionButtonAction,
            showRewards = true,
            cancelActionLabelResId = R.string.events_cancel_registration,
            cancelAction = cancelAction)

    /**
     * Checked in: a badge with a check mark, a button whose label comes from buildState (View
     * Ticket), and a cancel-check-in link; rewards are not shown.
     */
    private data class EventCheckedIn(override var actionButtonLabelResId: Int,
                                      override var actionButtonAction: EventCardAction,
                                      override val cancelAction: EventCardAction) :
        EventCardState(iconResId = R.drawable.ic_badge,
            iconHeightResId = R.dimen.events_event_icon_height,
            secondaryIconResId = R.drawable.ic_checked,
            actionButtonLabelResId = actionButtonLabelResId,
            actionButtonAction = actionButtonAction,
            cancelActionLabelResId = R.string.events_cancel_check_in,
            cancelAction = cancelAction)

    /**
     * Sold out: only the sold-out message is shown, since the button skips this label.
     */
    private class EventSoldOut : EventCardState(actionButtonLabelResId = R.string.events_sold_out, showRegisteredMessage = true)

    /**
     * All defaults, so the icons, button, message, upsell, rewards and cancel link are hidden. The
     * header, details and banner are still bound.
     */
    private class EventHidden : EventCardState()

    /**
     * Actions that carry an event uuid or URL pass it to the callback; the object actions carry
     * nothing. NoAction is the default for states without a button or cancel link.
     */
    sealed class EventCardAction {
        data class Register(val eventUuid: String) : EventCardAction()
        data class CancelRegistration(val eventUuid: String) : EventCardAction()
        data class CheckIn(val eventUuid: String) : EventCardAction()
        data class CancelCheckIn(val eventUuid: String) : EventCardAction()
        data class LaunchUrl(val url: String) : EventCardAction()
        object ViewTicket : EventCardAction()
        object EnterEvent : EventCardAction()
        object NoAction : EventCardAction()
    }

    /**
     * As an inner class, each holder keeps a reference to the item that created it. Views are
     * looked up once per holder, and the nullable ones are used through safe calls when binding.
     */
    internal inner class EventCardViewHolder(itemView: View) : FlexViewHolder(itemView) {
        val topContainer: View? = itemView.findViewById(R.id.topContainer)
        val categoryView: TextView? = itemView.findViewById(R.id.tvCategory)
        val labelView: TextView? = itemView.findViewById(R.id.tvLabel)
        val dateTimeView: TextView? = itemView.findViewById(R.id.tvDateTime)
        val actionButton: Button? = itemView.findViewById(R.id.btnAction)
        val registeredMessageView: TextView? = itemView.findViewById(R.id.tvRegisteredMessage)
        val primaryIconView: ImageView? = itemView.findViewById(R.id.ivPrimaryIcon)
        val secondaryIconView: ImageView? = itemView.findViewById(R.id.ivSecondaryIcon)
        val detailsHeaderContainer: View? = itemView.findViewById(R.id.detailsHeaderContainer)
        val detailsTitleView: TextView? = itemView.findViewById(R.id.tvDetailsHeaderTitle)
        val downArrowView: ImageView? = itemView.findViewById(R.id.ivDetailsHeaderDownArrow)
        val detailsBodyContainer: View? = itemView.findViewById(R.id.detailsBodyContainer)
        val doorsOpenView: TextView? = itemView.findViewById(R.id.tvDoorsOpen)
        /**
         * The directions text from the layout is underlined once, when the holder is created, and
         * only if it is not blank. Binding never changes this text afterwards.
         */
        val directionsView: TextView? = itemView.findViewById<TextView>(R.id.tvGetDirections)?.apply {
            text?.takeIf { it.isNotBlank() }?.let {
                val spanStr = SpannableString(it)
                spanStr.setSpan(UnderlineSpan(), 0, spanStr.length, 0)
                text = spanStr
            }
        }
        val addressView: TextView? = itemView.findViewById(R.id.tvAddress)
        val registerUpsellContainer: View? = itemView.findViewById(R.id.registerUpsellContainer)
        val registerUpsellTitleView: TextView? = itemView.findViewById(R.id.tvRegisterUpsellHeaderTitle)
        val cancelActionView: TextView? = itemView.findViewById(R.id.tvCancelAction)
        val rewardsContainer: View? = itemView.findViewById(R.id.rewardsContainer)
        val rewardsTitleView: TextView? = itemView.findViewById(R.id.tvRewardsHeaderTitle)
        val rewardListView: RecyclerView? = itemView.findViewById(R.id.rvRewardList)
        val shareEventContainer = itemView.findViewById<View>(R.id.shareEventContainer)
        val shareEventView = itemView.findViewById<TextView>(R.id.tvShareEvent)
        val faqMessageView = itemView.findViewById<TextView>(R.id.tvFaqMessage)
        val faqIconView = itemView.findViewById<ImageView>(R.id.ivFaq)
        val banner = itemView.findViewById<TextView>(R.id.tv_banner)
        val descriptionView: TextView? = itemView.findViewById(R.id.tvDescription)
    }
}
