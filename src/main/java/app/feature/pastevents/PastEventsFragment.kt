/*
 * Shows past calendar events in a list, or an empty state when there are none. onAttach must run
 * first: it sets up the parent listener, the activity-scoped EventViewModel and an
 * EventListBuilder. onViewCreated then wires the header, builds the list once from the view
 * model's events, and shows either the list or the empty layout. onDetach clears all three
 * references.
 */
package app.feature.pastevents

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.data.UrlProvider
import app.event.CalendarEvent
import app.event.EventMapper
import app.event.UserRepository
import app.extensions.getParentAs
import app.extensions.launchUrl
import com.alsania.android.presentation.core.widget.HeaderView
import com.alsania.android.presentation.feature.events.EventViewModel
import com.alsania.android.presentation.feature.share.ShareActivity
import com.dravovo.americafirst.R

class PastEventsFragment : Fragment(R.layout.fragment_past_events) {

    // Listener
    private var listener: PastEventsListener? = null
    // ViewModel
    private var viewModel: EventViewModel? = null
    // Presenter
    private var presenter: EventListBuilder? = null

    /**
     * The listener lookup comes first, so a parent without PastEventsListener stops attachment
     * before the view model or builder is made.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Listener
        listener = getParentAs(PastEventsListener::class.java)
        // Fails at attach time rather than later at the first empty-state tap.
        if (listener == null) {
            throw RuntimeException("parent must implement ${PastEventsFragment::class.java.simpleName}.Listener")
        }

        // ViewModel
        activity?.let { a ->
            viewModel = ViewModelProvider(
                    a,
                    EventViewModel.EventViewModelFactory(a.application)
            ).get(EventViewModel::class.java)
        }

        // Presenter
        val repository = UserRepository.getInstance(context)
        val mapper = EventMapper()
        presenter = EventListBuilder(repository, mapper)
    }

    /**
     * The event list is read once here and not observed, so changes to allEvents after this call
     * do not reach the screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Header
        view.findViewById<HeaderView>(R.id.header)?.run {
            // Uses the header's own context to resolve the tint colour for both action icons.
            setAttributes(buildHeaderModel(context))
            setOnIconClickListener(object : HeaderView.IconClickListener {
                override fun onClick() {
                    // The back icon hands navigation to the host activity's back handling.
                    activity?.onBackPressed()
                }
            })
            setOnPrimaryActionItemClickListener(object : HeaderView.PrimaryActionItemClickListener {
                override fun onClick() {
                    context?.also {
                        startActivity(ShareActivity.createIntent(it))
                    }
                }
            })
            setOnSecondaryActionItemClickListener(object : HeaderView.SecondaryActionItemClickListener {
                override fun onClick() {
                    context?.also {
                        context.launchUrl(UrlProvider.getDonateUrl())
                    }
                }
            })
        }

        // Data
        val events = presenter?.buildEventList(viewModel?.allEvents ?: emptyList(), true) ?: emptyList()

        // Set data
        if (events.isNotEmpty() && !events.contains(CalendarEvent.Empty)) {
            // Populate list
            view.findViewById<RecyclerView>(R.id.rv_events)?.run {
                // The list is hidden by default in the layout, so it is made visible only when
                // there is real data.
                visibility = View.VISIBLE
                adapter = PastEventAdapter(events)
            }
        } else {
            // Reached both for an empty list and for a list holding the CalendarEvent.Empty
            // marker. It is also reached when the builder or view model is null, because the elvis
            // fallbacks yield emptyList().
            view.findViewById<ViewGroup>(R.id.cl_empty)?.run {
                visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_empty_cta)?.run {
                    // The text and the arrow both forward to the same listener call. The safe call
                    // makes a tap after detach do nothing.
                    setOnClickListener { listener?.onEmptyActionClick() }
                }
                findViewById<ImageView>(R.id.tv_empty_cta_arrow)?.run {
                    setOnClickListener { listener?.onEmptyActionClick() }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Dropping the references keeps a detached fragment from holding its parent or view model.
     */
    override fun onDetach() {
        super.onDetach()

        // Listener
        listener = null
        // ViewModel
        viewModel = null
        // Presenter
        presenter = null
    }

    /**
     * The share and contribute icons share one red tint, looked up once.
     */
    private fun buildHeaderModel(context: Context): HeaderView.Attributes {
        val colorRed = ContextCompat.getColor(context, R.color.red)
        return HeaderView.Attributes(
                primaryActionItem = HeaderView.ActionItem(
                        icon = HeaderView.Icon(
                                resId = R.drawable.ic_share,
                                tintColor = colorRed
                        )
                ),
                secondaryActionItem = HeaderView.ActionItem(
                        icon = HeaderView.Icon(
                                resId = R.drawable.ic_contribute,
                                tintColor = colorRed
                        )
                )
        )
    }

    /**
     * The parent fragment or activity must implement this, because onAttach throws otherwise.
     */
    interface PastEventsListener {
        fun onEmptyActionClick()
    }
}
