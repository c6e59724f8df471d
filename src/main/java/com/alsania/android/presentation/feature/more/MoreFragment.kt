/*
 * Shows a menu screen whose entries open web pages, form screens, a building map, FAQs, sharing,
 * donations, tickets and a logout confirmation. onAttach obtains two view models and requires a
 * parent implementing FaqListener, and onViewCreated then wires the header and entries and
 * subscribes to the view models' LiveData. The header's ticket icon starts hidden and is shown
 * only after an events load succeeds and reports tickets available. Confirming the logout dialog
 * calls logout on the profile view model, whose state observer clears stored user data, opens the
 * onboarding launch screen and finishes the host activity.
 */
package com.alsania.android.presentation.feature.more

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.event.Result
import app.event.UserRepository
import app.data.UrlProvider
import app.analytics.AnalyticsTracker
import app.analytics.screen.AnalyticsScreen
import app.dialog.AlertDialogFragment
import app.extensions.getParentAs
import app.extensions.launchUrl
import app.feature.pastevents.ProfileViewModel
import com.alsania.android.presentation.core.widget.HeaderView
import com.alsania.android.presentation.feature.events.EventViewModel
import com.alsania.android.presentation.feature.home.FaqListener
import com.alsania.android.presentation.feature.onboarding.LaunchActivity
import com.alsania.android.presentation.feature.share.ShareActivity
import com.alsania.android.presentation.feature.tickets.EventTicketsActivity
import com.dravovo.americafirst.BuildConfig
import com.dravovo.americafirst.R

class MoreFragment : Fragment(), AlertDialogFragment.PositiveListener {

    /**
     * Takes no arguments, so the fragment is built without a Bundle.
     */
    companion object Factory {
        fun create(): MoreFragment =
            MoreFragment()
    }

    private var headerView: HeaderView? = null
    private var faqListener: FaqListener? = null
    private var eventsViewModel: EventViewModel? = null
    private var logOutViewModel: ProfileViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.apply {
            // The owner is the host activity, so this EventViewModel is the instance that other
            // users of the same activity-scoped provider also receive.
            eventsViewModel = ViewModelProvider(this,
                EventViewModel.EventViewModelFactory(this.application)).get(EventViewModel::class.java)

            // The owner is this fragment, so the profile view model lives only as long as the
            // fragment. If the activity is null, both view models stay null, and the observers and
            // the logout confirmation then do nothing.
            logOutViewModel = ViewModelProvider(this@MoreFragment,
                ProfileViewModel.ProfileViewModelFactory(this.application)).get(ProfileViewModel::class.java)
        }

        // The check runs during attach, before any view exists, so a missing FaqListener parent
        // stops the screen at once rather than when the FAQ entry is tapped.
        faqListener = getParentAs(FaqListener::class.java)
        if (faqListener == null) {
            throw RuntimeException("a parent must implement FaqListener")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
        // The events observer writes to headerView, which bindViews assigns.
        observeViewModels()

        AnalyticsTracker.trackScreen(AnalyticsScreen.More)
    }

    override fun onConfirm(tag: String?, extra: Bundle?) {
        // Only the tag passed to show() for the logout dialog is acted on; any other tag, or a
        // null one, is ignored.
        when (tag) {
            "FRAG_TAG_LOG_OUT_DIALOG" -> logOutViewModel?.logout()
        }
    }

    private fun bindViews(view: View) {
        context?.let { nonNullContext ->
            headerView = view.findViewById<HeaderView?>(R.id.header)?.apply {
                setAttributes(
                    buildHeaderState(nonNullContext)
                )
                setOnPrimaryActionItemClickListener(object : HeaderView.PrimaryActionItemClickListener {
                    override fun onClick() {
                        this@MoreFragment.context?.let {
                            startActivity(ShareActivity.createIntent(it))
                        }
                    }
                })
                setOnSecondaryActionItemClickListener(object : HeaderView.SecondaryActionItemClickListener {
                    override fun onClick() {
                        context?.launchUrl(UrlProvider.getDonateUrl())
                    }
                })
                setOnTertiaryActionItemClickListener(object : HeaderView.TertiaryActionItemClickListener {
                    override fun onClick() {
                        context?.apply { startActivity(EventTicketsActivity.createIntent(null, this)) }
                    }
                })

                // The ticket icon stays hidden until observeViewModels receives a successful
                // events result.
                setTertiaryActionItemVisible(false)
            }
        }

        view.findViewById<View>(R.id.tv_shop)?.setOnClickListener {
            context?.launchUrl(UrlProvider.getShopUrl())
        }

        view.findViewById<View>(R.id.tv_contact_us)?.setOnClickListener {
            openOption(FormType.CONTACT_US)
        }

        view.findViewById<View>(R.id.tv_privacy_policy)?.setOnClickListener {
            context?.launchUrl(UrlProvider.getPrivacyPolicyUrl())
        }

        view.findViewById<View>(R.id.tv_rewards_terms)?.setOnClickListener {
            context?.launchUrl(UrlProvider.getRewardsTermsUrl())
        }

        view.findViewById<View>(R.id.tv_feedback)?.setOnClickListener {
            openOption(FormType.FEEDBACK)
        }

        view.findViewById<View?>(R.id.tv_dorvofen_mapping)?.apply {
            // A build-time flag decides this; when it is off, the entry is removed from layout and
            // never gets a click listener.
            visibility = if (BuildConfig.ENABLE_DORVOFEN_MAPPING) View.VISIBLE else View.GONE
            if (visibility == View.VISIBLE) {
                setOnClickListener {
                    context?.apply {
                        startActivity(
                            BuildingMapActivity.createIntent(this,
                                buildingId = BuildConfig.DORVOFEN_BUILDING_ID
                            )
                        )
                    }
                }
            }
        }

        view.findViewById<View>(R.id.tv_faqs)?.setOnClickListener {
            faqListener?.openFaq()
        }

        view.findViewById<View>(R.id.tv_terms)?.setOnClickListener {
            context?.launchUrl(UrlProvider.getTermsOfServiceUrl())
        }

        view.findViewById<View>(R.id.tv_sms_terms_djt)?.setOnClickListener {
            context?.launchUrl(UrlProvider.getFirstInfoUrl())
        }

        view.findViewById<View>(R.id.tv_sms_terms_rnc)?.setOnClickListener {
            context?.launchUrl(UrlProvider.getSecondInfoUrl())
        }

        // The dialog's tag must match the string that onConfirm checks, or confirming would not
        // log out.
        view.findViewById<View>(R.id.tv_log_out)?.setOnClickListener {
            context?.apply {
                AlertDialogFragment.newInstance(
                    message = getString(R.string.logout_dialog_text),
                    positiveButton = getString(R.string.logout_dialog_yes),
                    negativeButton = getString(R.string.logout_dialog_no),
                    themeResId = R.style.ThemeDialogRed)
                    .show(childFragmentManager, "FRAG_TAG_LOG_OUT_DIALOG")
            }
        }
    }

    private fun observeViewModels() {
        eventsViewModel?.apply {
            observeEvents()?.observe(viewLifecycleOwner, Observer { result ->
                result?.let {
                    // Only Success results change the icon; any other result leaves its current
                    // visibility as it is.
                    if (it is Result.Success) {
                        // A null view model counts as no tickets, so the icon is hidden.
                        val isTicketAvailable = eventsViewModel?.isTicketAvailable() ?: false
                        headerView?.setTertiaryActionItemVisible(isTicketAvailable)
                    }
                }
            })
        }

        logOutViewModel?.apply {
            // Any non-null event means logout finished. Nothing in the event itself is read.
            getLogoutState()?.observe(viewLifecycleOwner, Observer { event ->
                event?.let {
                    activity?.apply {
                        // The stored user data is cleared before the launch screen starts, so that
                        // screen does not see the old session.
                        UserRepository.getInstance(this).userData = null
                        startActivity(LaunchActivity.createIntent(this,
                            onboard = true))
                        // Finishing the host activity removes it from the back stack, so Back does
                        // not return to the signed-in menu.
                        finish()
                    }
                }
            })
        }
    }

    private fun buildHeaderState(context: Context): HeaderView.Attributes {
        // One red tint, taken from the mapping library's resources, is shared by all three header
        // icons.
        val tintColor = ContextCompat.getColor(context, com.dorvofen.mapping.manager.R.color.red)

        return HeaderView.Attributes(
            primaryActionItem = HeaderView.ActionItem(
                icon = HeaderView.Icon(
                    resId = R.drawable.ic_share,
                    tintColor = tintColor
                )
            ),
            secondaryActionItem = HeaderView.ActionItem(
                icon = HeaderView.Icon(
                    resId = R.drawable.ic_contribute,
                    tintColor = tintColor
                )
            ),
            tertiaryActionItem = HeaderView.ActionItem(
                icon = HeaderView.Icon(
                    resId = R.drawable.ic_ticket,
                    tintColor = tintColor
                )
            )
        )
    }

    /**
     * Opens the form screen for the given type using the fragment's context; nothing happens when
     * the fragment is detached.
     */
    private fun openOption(formType: FormType) {
        context?.apply {
            this@MoreFragment.startActivity(MoreOptionActivity.createIntent(this, formType).apply {
                // With SINGLE_TOP, if MoreOptionActivity is already on top, it receives the new
                // intent instead of a second copy being stacked.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
        }
    }
}
