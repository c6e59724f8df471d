/*
 * Shows a survey screen that asks for a three-level Likelihood rating about one event, identified
 * by the uuid given to newInstance, and sends the answer to analytics. onAttach requires the host
 * to implement Listener and takes an EventViewModel scoped to the activity. It asks that model to
 * fetch events when none are loaded or the last load failed. bindViews then observes the events to
 * find this event and fill in the message. Star taps record a Likelihood; SubmitListener logs it
 * and tells the host the survey is done, and cancel tells the host without logging.
 */
package com.alsania.android.presentation.feature.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.event.EventListItem
import app.event.Result
import com.alsania.android.presentation.feature.events.EventViewModel
import com.dorvofen.core.analytics.PwAnalyticsModule
import com.dravovo.americafirst.R

class EventSurveyFragment : Fragment() {

    /**
     * Read from the arguments in onCreate and used to look up the event each time the observed
     * events load successfully.
     */
    private var eventId: String? = null
    private var viewModel: EventViewModel? = null
    /**
     * Set only by the observer in bindViews; SubmitListener ignores clicks while it is null.
     */
    private var event: EventListItem? = null

    private var star1: ImageView? = null
    private var star2: ImageView? = null
    private var star3: ImageView? = null
    private var submitButton: Button? = null

    /**
     * Stays null until a star is tapped, so submit does nothing before a rating is chosen.
     */
    private var likelihood: Likelihood? = null
    private var listener: Listener? = null

    enum class Likelihood {
        Unlikely, Maybe, Likely
    }

    interface Listener {
        fun onSurveyDone()
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the host and view model here means the fragment holds no references to the
        // activity once detached; onAttach sets them again.
        this.listener = null
        this.event = null
        this.viewModel = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_survey, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a Listener crashes on attach rather than failing silently at submit
        // or cancel.
        if (context !is Listener) {
            throw RuntimeException("$context must implement EventSurveyFragment.Listener")
        }
        this.listener = context
        activity?.let {
            val viewModelFactory = EventViewModel.EventViewModelFactory(it.application)
            // The activity is the owner, so this instance and its loaded events are shared with
            // anything else in the same activity using EventViewModel.
            viewModel = ViewModelProvider(it, viewModelFactory).get(EventViewModel::class.java)
        }
        // Reads the current value once without observing, so a successful earlier load is reused
        // and only a missing or failed one triggers fetchEvents.
        val result = viewModel?.observeEvents()?.value
        if (result == null || result is Result.Error) {
            viewModel?.fetchEvents()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            eventId = it.getString(ARG_EVENT_ID)
        }
    }

    private fun bindViews(view: View) {
        // Tied to viewLifecycleOwner so observation stops with the view; if getEventByUuid returns
        // null, event and message keep their earlier values.
        viewModel?.observeEvents()?.observe(viewLifecycleOwner, Observer { result ->
            if (result is Result.Success<Collection<EventListItem>>) {
                viewModel?.getEventByUuid(eventId ?: "")?.also { event ->
                    this.event = event
                    updateMessage()
                }
            }
        })

        // The stars act as a cumulative rating: tapping star n selects stars 1 through n and
        // clears the rest, so star2 selects stars 1 and 2, clears star 3 and records Maybe.
        // Handlers read the star fields at tap time, so stars bound later in this method are
        // already set.
        star1 = view.findViewById<ImageView?>(R.id.iv_star1)?.apply {
            setOnClickListener {
                star1?.isSelected = true
                star2?.isSelected = false
                star3?.isSelected = false
                likelihood = Likelihood.Unlikely
                submitButton?.isEnabled = true
            }
        }

        star2 = view.findViewById<ImageView?>(R.id.iv_star2)?.apply {
            setOnClickListener {
                star1?.isSelected = true
                star2?.isSelected = true
                star3?.isSelected = false
                likelihood = Likelihood.Maybe
                submitButton?.isEnabled = true
            }
        }

        star3 = view.findViewById<ImageView?>(R.id.iv_star3)?.apply {
            setOnClickListener {
                star1?.isSelected = true
                star2?.isSelected = true
                star3?.isSelected = true
                likelihood = Likelihood.Likely
                submitButton?.isEnabled = true
            }
        }

        submitButton = view.findViewById<Button?>(R.id.btn_submit)?.apply {
            // The button is passed so SubmitListener can take its context for logging.
            setOnClickListener(SubmitListener(this, this@EventSurveyFragment))
        }

        view.findViewById<Button>(R.id.btn_cancel)?.apply {
            setOnClickListener {
                listener?.onSurveyDone()
            }
        }
    }

    /**
     * Does nothing when the view or event is not yet available; the text combines the event label
     * and start date.
     */
    private fun updateMessage() {
        view?.findViewById<TextView?>(R.id.tv_message)?.also {
            event?.also { event ->
                it.text = getString(R.string.event_survey_message, event.label, event.startDate)
            }
        }
    }

    /**
     * For example, a uuid "ab-12-cd" gives the tag "ID_ab_12_cd".
     */
    private fun buildEventTag(event: EventListItem): String {
        // Analytics tag for the event: "ID_" followed by the uuid with dashes turned into underscores
        return "ID_${event.uuid.replace('-','_')}"
    }

    /**
     * Sends one parameter, "Likelihood", holding the enum name such as "Likely", under the
     * per-event tag, then calls flushEvents on the module instance.
     */
    private fun logLikelihood(context: Context, event: EventListItem, likelihood: Likelihood) {
        val eventTag = buildEventTag(event)
        val params = hashMapOf<String, Any>().apply {
            put("Likelihood", likelihood.toString())
        }
        PwAnalyticsModule.logEvent(context, eventTag, params)
        PwAnalyticsModule.getInstance().flushEvents(context)
    }

    companion object {
        private const val ARG_EVENT_ID = "ARG_EVENT_ID"

        /**
         * The uuid reaches the fragment only through these arguments, which onCreate reads back.
         */
        fun newInstance(eventUuid: String): EventSurveyFragment {
            return EventSurveyFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_EVENT_ID, eventUuid)
                }
            }
        }
    }

    class SubmitListener(private val button: Button, private val fragment: EventSurveyFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            // Returns without notifying the host if no star was chosen or the event has not been
            // found yet.
            val likelihood = fragment.likelihood ?: return
            val event = fragment.event ?: return
            fragment.logLikelihood(button.context, event, likelihood)
            fragment.listener?.onSurveyDone()
        }
    }
}
