/*
 * Shows the engage screen's header with share, donate and ticket actions, and reports the screen
 * to analytics. An activity-scoped EventViewModel is obtained in onAttach, which also starts a
 * fetch when the model holds no result or an error. onViewCreated wires up the header and then
 * observes the events, so the ticket action appears only after a successful load with tickets
 * available. onDetach drops the view model reference.
 */
package com.alsania.android.presentation.feature.engage

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.event.Result
import app.data.UrlProvider
import app.analytics.AnalyticsTracker
import app.analytics.screen.AnalyticsScreen
import app.extensions.launchUrl
import com.alsania.android.presentation.core.widget.HeaderView
import com.alsania.android.presentation.feature.events.EventViewModel
import com.alsania.android.presentation.feature.share.ShareActivity
import com.alsania.android.presentation.feature.tickets.EventTicketsActivity
import com.dravovo.americafirst.R

class EngageFragment : Fragment(R.layout.fragment_engage) {

    private var header: HeaderView? = null
    /**
     * Set in onAttach and cleared in onDetach, and observeTertiaryVisibility relies on it already
     * being set when onViewCreated runs.
     */
    private var eventsViewModel: EventViewModel? = null
    private var cachedViews: HashMap<Any, Any>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity?.let { activity ->
            // Events
            val eventFactory = EventViewModel.EventViewModelFactory(activity.application)
            // Scoped to the activity, so fragments in the same activity share this instance and
            // the events it has loaded.
            val eventViewModel = ViewModelProvider(activity, eventFactory).get(EventViewModel::class.java)
            eventsViewModel = eventViewModel

            // Fetches only when nothing has loaded or the last load failed, so reattaching does
            // not refetch events the model already holds.
            if (eventViewModel?.observeEvents()?.value == null ||
                eventViewModel?.observeEvents()?.value is Result.Error) {
                eventViewModel?.fetchEvents()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let { context ->
            header = view.findViewById<HeaderView>(R.id.header)?.apply {
                val defaultHeaderActionIcon = HeaderView.Icon(resId = R.drawable.ic_share,
                        tintColor = ContextCompat.getColor(context, R.color.red))
                val secondaryHeaderActionIcon = HeaderView.Icon(resId = R.drawable.ic_contribute,
                        tintColor = ContextCompat.getColor(context, R.color.red))
                val tertiaryHeaderActionIcon = HeaderView.Icon(resId = R.drawable.ic_ticket,
                        tintColor = ContextCompat.getColor(context, R.color.red))
                setAttributes(HeaderView.Attributes(
                        primaryActionItem = HeaderView.ActionItem(defaultHeaderActionIcon),
                        secondaryActionItem = HeaderView.ActionItem(secondaryHeaderActionIcon),
                        tertiaryActionItem = HeaderView.ActionItem(tertiaryHeaderActionIcon)))

                setOnPrimaryActionItemClickListener(object : HeaderView.PrimaryActionItemClickListener {
                    override fun onClick() {
                        // this@apply refers to the HeaderView, so the view's context is used here
                        // rather than the fragment's.
                        this@apply.context?.let { context ->
                            // Share app
                            val shareIntent = ShareActivity.createIntent(context, ShareActivity.ShareOption.SHARE_APP, true)
                            // Launched through the fragment, unlike the ticket action, which
                            // starts its activity from the view's context.
                            startActivity(shareIntent)
                        }
                    }
                })

                setOnSecondaryActionItemClickListener(object : HeaderView.SecondaryActionItemClickListener {
                    override fun onClick() {
                        this@apply.context?.let { context ->
                            // Launch donate URL
                            context.launchUrl(UrlProvider.getDonateUrl())
                        }
                    }
                })

                setOnTertiaryActionItemClickListener(object : HeaderView.TertiaryActionItemClickListener {
                    override fun onClick() {
                        this@apply.context?.let { context ->
                            val eventTicketsIntent = EventTicketsActivity.createIntent(null, context)
                            context.startActivity(eventTicketsIntent)
                        }
                    }
                })

                // Hidden until the observer sees a successful load with tickets available.
                setTertiaryActionItemVisible(false)
            }
        }

        // Called after the header is assigned so that the observer's first delivery can update it.
        observeTertiaryVisibility()

        // Tracked each time a view is created, so a recreated view reports the screen again.
        AnalyticsTracker.trackScreen(AnalyticsScreen.Engage)
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped so the fragment holds no view model reference while it is detached.
        eventsViewModel = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    private fun observeTertiaryVisibility() {
        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // added again with the next view.
        eventsViewModel?.observeEvents()?.observe(viewLifecycleOwner, Observer { result ->
            when (result) {
                is Result.Success -> {
                    // Null when the view model reference is gone, and the elvis below turns that
                    // case into hidden.
                    val tertiaryActionItemVisible = eventsViewModel?.isTicketAvailable()
                    header?.setTertiaryActionItemVisible(tertiaryActionItemVisible ?: false)
                }
                else -> {
                }
            }
        })

    }

    fun clearCachedViews() {
        cachedViews?.clear()
    }
}
