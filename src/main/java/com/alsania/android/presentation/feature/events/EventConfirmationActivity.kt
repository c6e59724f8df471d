/*
 * Shows the confirmation screen after a user registers for or checks in to an event, and offers
 * rewards, sharing and a follow-up question. onCreate reads the launch extras and builds three
 * view models, with the detail model fed by the event model's LiveData and the event uuid. It then
 * wires the views and observers before fetching the profile. A successful profile fetch triggers
 * the events fetch, which reaches selectedEvent and fills the label, date, address and reward
 * list. Picking a reward or finding none finishes with result code 100 or 101, and answering a
 * question opens the share screen.
 */
package com.alsania.android.presentation.feature.events

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.event.EventListItem
import app.event.Result
import app.event.Reward
import app.event.UserRepository
import app.data.ConfigReader
import app.feature.pastevents.ProfileViewModel
import app.extensions.clearItemDecorations
import app.extensions.launchMap
import app.extensions.shareText
import app.ui.util.ErrorToast
import com.alsania.android.presentation.core.widget.SpacingItemDecoration
import com.alsania.android.presentation.feature.share.ShareActivity
import com.alsania.android.presentation.feature.tickets.EventTicketsActivity
import com.dravovo.americafirst.R

class EventConfirmationActivity : AppCompatActivity(), VipQuestionFragment.Listener {

    companion object {
        /**
         * Class.toString yields "class " plus the fully qualified name, so these keys are specific
         * to this activity; both are also written into the result intent returned to the caller.
         */
        val eventUuidKey = EventConfirmationActivity::class.java.toString() + ".ARG_EVENT_UUID"
        val rewardTypeKey = EventConfirmationActivity::class.java.toString() + ".ARG_REWARD_TYPE"

        /**
         * The check-in and virtual flags use plain string keys that must match the getBooleanExtra
         * reads in onCreate.
         */
        fun createIntent(context: Context, eventUuid: String, isCheckIn: Boolean, isVirtualEvent: Boolean): Intent {
            return Intent(context, EventConfirmationActivity::class.java)
                .putExtra(eventUuidKey, eventUuid)
                .putExtra("ARG_IS_CHECK_IN", isCheckIn)
                .putExtra("ARG_FOR_VIRTUAL_EVENT", isVirtualEvent)
        }
    }

    private var labelView: TextView? = null
    private var dateTimeView: TextView? = null
    private var addressView: TextView? = null
    private var rewardList: RecyclerView? = null

    private lateinit var eventUuid: String
    private var isCheckIn: Boolean = false
    private var isVirtualEvent: Boolean = false

    private lateinit var eventConfirmationViewModel: EventDetailViewModel
    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var eventViewModel: EventViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_confirmation)

        // View models for profile and events
        profileViewModel = ViewModelProvider(this, ProfileViewModel.ProfileViewModelFactory(application))
            .get(ProfileViewModel::class.java)
        eventViewModel = ViewModelProvider(this, EventViewModel.EventViewModelFactory(application))
            .get(EventViewModel::class.java)

        // Read arguments from the starting Intent
        eventUuid = intent.getStringExtra(eventUuidKey).orEmpty()
        isCheckIn = intent.getBooleanExtra("ARG_IS_CHECK_IN", false)
        isVirtualEvent = intent.getBooleanExtra("ARG_FOR_VIRTUAL_EVENT", false)

        // Confirmation view model built from the event list and the user repository
        val eventLiveData = eventViewModel.observeEvents()
        // The detail view model receives the events LiveData before fetchEvents has run, so
        // selectedEvent only emits once the profile observer triggers the fetch.
        val factory = EventDetailViewModel.EventDetailViewModelFactory(
            eventLiveData,
            UserRepository.getInstance(this),
            ConfigReader,
            eventUuid
        )
        eventConfirmationViewModel = ViewModelProvider(this, factory)
            .get(EventDetailViewModel::class.java)

        // Both calls must come after the three view models are assigned, because setupViews reads
        // the confirmation texts and observers must exist before fetchProfile posts its result.
        setupViews()
        observeViewModels()

        // Load the profile; its result decides what happens next
        profileViewModel.fetchProfile()

        // The fragment's answers come back through onYes and onNo.
        if (isCheckIn) {
            addTicketsFragment()
        }
    }

    private fun setupViews() {

        findViewById<View>(R.id.ivClose)?.setOnClickListener {
            onBackPressed()
        }

        // Directions link: hidden for virtual events, otherwise underlined and opens the map
        findViewById<TextView>(R.id.tvGetDirections)?.also { getDirectionsTextView ->
            if (isVirtualEvent) {
                getDirectionsTextView.visibility = View.GONE
            } else {
                getDirectionsTextView.setOnClickListener {
                    // The summary is used as the map query; a null or blank summary makes the
                    // click do nothing.
                    eventConfirmationViewModel.eventSummary?.also { address ->
                        if (address.isNotBlank()) {
                            launchMap(address)
                        }
                    }
                }
                getDirectionsTextView.text?.also { text ->
                    if (text.isNotBlank()) {
                        // Underlines the whole link text by spanning from 0 to its length; an
                        // empty text is left as it is.
                        val spannableString = SpannableString(text)
                        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
                        getDirectionsTextView.text = spannableString
                    }
                }
            }
        }

        // Either question answer opens the share screen
        findViewById<View>(R.id.cbQuestionChoicePositive)?.setOnClickListener { openShareScreen() }
        findViewById<View>(R.id.cbQuestionChoiceNegative)?.setOnClickListener { openShareScreen() }

        // Header text
        val headerRes = if (isCheckIn)
            R.string.event_confirmation_header_check_in
        else
            R.string.event_confirmation_header_register
        findViewById<TextView>(R.id.tvHeader).setTextOrHide(getString(headerRes))

        // Subheader text
        val subheaderRes = if (isVirtualEvent) {
            R.string.event_confirmation_subheader_virtual
        } else if (isCheckIn) {
            R.string.event_confirmation_subheader_check_in
        } else {
            R.string.event_confirmation_subheader_register
        }
        findViewById<TextView>(R.id.tvSubheader).setTextOrHide(getString(subheaderRes))

        // Header icon
        findViewById<ImageView>(R.id.ivIcon)?.setImageResource(
            if (isCheckIn) R.drawable.ic_checked else R.drawable.ic_badge
        )

        // Show or hide question container based on check-in state
        findViewById<View>(R.id.questionContainer)?.isVisible = !isCheckIn

        // Show or hide check-in buttons based on check-in state
        findViewById<View>(R.id.check_in_buttons)?.let { checkInButtons ->
            checkInButtons.visibility = if (isCheckIn) View.VISIBLE else View.GONE
            
            if (isCheckIn) {
                // Setup View Tickets button
                checkInButtons.findViewById<View>(R.id.btn_view_tickets)?.setOnClickListener {
                    startActivity(EventTicketsActivity.createIntent(eventUuid, this))
                }
                
                // Setup Share Check-In button
                checkInButtons.findViewById<View>(R.id.btn_share_check_in)?.setOnClickListener {
                    // Clicks are ignored until the selected event has loaded.
                    val event = eventConfirmationViewModel.selectedEvent.value ?: return@setOnClickListener
                    shareEvent(event)
                }
            }
        }

        // Question title/description (hidden when empty)
        findViewById<TextView>(R.id.tvQuestionTitle).setTextOrHide(eventConfirmationViewModel.regConfirmationTitle)
        findViewById<TextView>(R.id.tvQuestionDescription).setTextOrHide(eventConfirmationViewModel.regConfirmationDesc)

        // Cache view references for later updates
        labelView = findViewById(R.id.tvLabel)
        dateTimeView = findViewById(R.id.tvDateTime)
        addressView = findViewById(R.id.tvAddress)
        // Clearing first keeps exactly one spacing decoration on the list.
        rewardList = findViewById<RecyclerView?>(R.id.rvRewardList)?.also { list ->
            list.clearItemDecorations()
            list.addItemDecoration(SpacingItemDecoration(list.resources.getDimensionPixelSize(R.dimen.event_confirmation_content_vert_medium_margin)))
        }

        // Share registration button
        findViewById<View>(R.id.btn_share_registration)?.let { shareButton ->
            shareButton.visibility = if (!isCheckIn) View.VISIBLE else View.GONE
            if (!isCheckIn) {
                shareButton.setOnClickListener {
                    val event = eventConfirmationViewModel.selectedEvent.value ?: return@setOnClickListener
                    shareEvent(event)
                }
            }
        }
    }

    private fun observeViewModels() {
        // Observe selected event
        eventConfirmationViewModel.selectedEvent.observe(this) { event ->
            if (event != null) {
                // Each emission re-applies the texts, and blank values hide their views.
                labelView.setTextOrHide(event.label)
                val dateTime = getString(
                    R.string.event_confirmation_date_time,
                    event.startDate,
                    event.startTime
                )
                dateTimeView.setTextOrHide(dateTime)
                // Virtual events never show the address block, even if location fields are filled.
                if (event.isVirtual) {
                    addressView?.isVisible = false
                } else {
                    addressView.setTextOrHide(buildEventDetails(event))
                }

                // A new adapter is built for every emitted event. An empty reward list finishes
                // with code 101, and a reward click finishes with code 100 carrying the reward's
                // class name.
                val adapter = RewardsAdapter(
                    R.layout.item_event_confirmation_reward,
                    event,
                    object : RewardsAdapter.OnRewardClickListener {
                        override fun onRewardsEmpty() {
                            finishWithResult(Intent(), 101)
                        }

                        override fun onRewardClick(event: EventListItem?, option: Reward) {
                            val intent = Intent()
                                .putExtra(rewardTypeKey, option.className)
                                .putExtra(eventUuidKey, event?.uuid)
                            finishWithResult(intent, 100)
                        }
                    }
                )
                rewardList?.adapter = adapter
                adapter.setRewards(eventConfirmationViewModel.loadRewards(event))
            }
        }
        // Profile fetch result: show the returned message, the info dialog, or load the events
        profileViewModel.getProfileFetchState().observe(this) { result ->
            if (result is Result.Error && (result.statusCode ?: 0) == 200 && !result.detailMessage.isNullOrEmpty()) {
                showMessageDialog(result.detailMessage.orEmpty())
            } else if (result is Result.Error) {
                showInfoDialog()
            } else {
                eventViewModel.fetchEvents()
            }
        }
    }

    private fun showInfoDialog() {
        ErrorToast.createError404Toast(this, layoutInflater).show()
    }

    private fun addTicketsFragment() {
        // The fragment is added over the whole content view and put on the back stack, so a back
        // press removes it before it closes the activity.
        supportFragmentManager.beginTransaction().apply {
            add(android.R.id.content, VipQuestionFragment())
            addToBackStack(null)
            commit()
        }
    }

    /**
     * With name "A", address "B", a blank second address line and city line "C", the result is
     * "A\nB\nC". A blank second line is skipped, but the other fields are appended even when
     * empty.
     */
    private fun buildEventDetails(event: EventListItem): String {
        return StringBuilder().apply {
            append(event.locationName)
            append("\n")
            append(event.locationAddress)
            if (event.locationAddress2?.isNotBlank() == true) {
                append("\n")
                append(event.locationAddress2)
            }
            append("\n")
            append(event.locationCityStateZip)
        }.toString()
    }

    private fun finishWithResult(resultIntent: Intent, resultCode: Int) {
        // Copies the launch extras into the result. Keys present in both end up with the launch
        // value, so eventUuidKey carries the uuid the screen was started with.
        resultIntent.putExtras(intent)
        setResult(resultCode, resultIntent)
        finish()
    }

    /**
     * A null view is a no-op. Because a non-blank text makes the view visible again, a view hidden
     * earlier can reappear on a later update.
     */
    private fun TextView?.setTextOrHide(text: String?) {
        if (this == null) return
        if (text.isNullOrBlank()) {
            visibility = View.GONE
        } else {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    private fun shareEvent(event: EventListItem) {
        val fullText = getString(
            R.string.events_share_event_fmt,
            if (event.shareUrl.isNotEmpty()) event.label + " " + event.shareUrl else event.label
        )
        shareText(fullText)
    }

    private fun showMessageDialog(message: String) {
        ErrorToast.createErrorToast(this, layoutInflater, message).show()
    }

    override fun onNo() {
        // onBackPressed pops the question fragment from the back stack, and the activity stays
        // open under the share screen.
        onBackPressed()
        startActivity(ShareActivity.createIntent(this))
    }

    override fun onYes() {
        // Same as onNo: the answer does not change what happens next.
        onBackPressed()
        startActivity(ShareActivity.createIntent(this))
    }

    private fun openShareScreen() {
        // Unlike the fragment callbacks, this path finishes the activity, so back from the share
        // screen does not return here.
        startActivity(ShareActivity.createIntent(this))
        finish()
    }
}
