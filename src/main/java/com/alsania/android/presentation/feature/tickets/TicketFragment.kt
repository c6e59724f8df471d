/*
 * Shows one ticket, built from the EventTicketListItem that newInstance stores in the fragment
 * arguments. onViewCreated looks up the views, and bindTicket then applies the theme colour and
 * runs one binder per field. Each binder hides its view when the value is empty; the doors and
 * location binders also hide theirs when the event is virtual. The barcode is drawn
 * asynchronously: bindBarcodeImage observes the view model's bitmap LiveData, then asks the view
 * model to encode the barcode text as CODE_128, and switches between the image and an error text
 * as results arrive.
 */
package com.alsania.android.presentation.feature.tickets

import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.event.Result
import com.google.zxing.BarcodeFormat
import com.dravovo.americafirst.R
import timber.log.Timber

class TicketFragment : Fragment() {
    /**
     * Scoped to this fragment, so each ticket page has its own generator and its own bitmap
     * result.
     */
    private val barcodeBitmapGeneratorViewModel by viewModels<BarcodeBitmapGeneratorViewModel>()
    /**
     * These view fields stay null until onViewCreated fills them, and every binder uses safe
     * calls, so a view the layout lacks is skipped instead of crashing.
     */
    private var containerEventTicket: ConstraintLayout? = null
    private var containerTicketOwner: ConstraintLayout? = null
    private var barcodeImage: ImageView? = null
    private var ticketTypeText: TextView? = null
    private var eventNameText: TextView? = null
    private var eventDateTimeText: TextView? = null
    private var eventDoorsText: TextView? = null
    private var eventLocationText: TextView? = null
    private var ticketOwnerText: TextView? = null
    private var barcodeErrorText: TextView? = null
    private var disclaimerText: TextView? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_event_ticket_anchored, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerEventTicket = view.findViewById(R.id.container_event_ticket)
        containerTicketOwner = view.findViewById(R.id.container_ticket_owner)
        barcodeImage = view.findViewById(R.id.iv_ticket_barcode)
        ticketTypeText = view.findViewById(R.id.tv_ticket_type)
        eventNameText = view.findViewById(R.id.tv_event_name)
        eventDateTimeText = view.findViewById(R.id.tv_event_date_time)
        eventDoorsText = view.findViewById(R.id.tv_event_doors)
        eventLocationText = view.findViewById(R.id.tv_event_location)
        view.findViewById<TextView>(R.id.tv_ticket_owner_header)
        ticketOwnerText = view.findViewById(R.id.tv_ticket_owner)
        barcodeErrorText = view.findViewById(R.id.tv_barcode_error)
        disclaimerText = view.findViewById(R.id.tv_ticket_disclaimer)
        // Bound once the views exist. A missing argument falls back to the empty item instead of
        // failing.
        bindTicket(arguments?.getParcelable<EventTicketListItem>(KEY_EVENT_TICKET) ?: EventTicketListItem.empty)
    }

    private fun bindTicket(ticket: EventTicketListItem) {
        // Starts from the red resource colour, which is kept when ticketDisplayColor is empty or
        // unparsable. For example, "c8102e" without the leading # is neither a hex value nor a
        // colour name, so parseColor throws and the exception is only logged.
        var themeColor = resources.getColor(com.dorvofen.mapping.manager.R.color.red, null)
        if (ticket.ticketDisplayColor.isNotEmpty()) {
            try {
                themeColor = Color.parseColor(ticket.ticketDisplayColor)
            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }

        // Only the ticket container takes the theme colour; the barcode and text views keep their
        // own styling.
        containerEventTicket?.setBackgroundColor(themeColor)

        bindTicketType(ticket)
        bindEventName(ticket)
        bindBarcodeText(ticket)
        bindDoorsOpenText(ticket)
        bindLocationText(ticket)
        bindTicketOwner(ticket)
        bindBarcodeImage(ticket)

        disclaimerText?.text = if (ticket.isVirtual)  getString(R.string.ticket_virtual_event_text) else getString(R.string.ticket_disclaimer_text)
    }

    private fun bindBarcodeImage(ticket: EventTicketListItem) {
        // The observer is tied to the fragment's view lifecycle. Loading changes nothing, so the last
        // visibility set stays until Error or Success arrives.
        barcodeBitmapGeneratorViewModel.bitmapLiveData.observe(viewLifecycleOwner, Observer{ result ->
            when (result) {
                is Result.Loading -> {
                }

                is Result.Error -> {
                    // On failure the image is removed from the layout, not just hidden, so the
                    // error text takes its place.
                    barcodeErrorText?.visibility = View.VISIBLE
                    barcodeImage?.visibility = View.GONE
                }

                is Result.Success -> {
                    barcodeErrorText?.visibility = View.GONE
                    barcodeImage?.visibility = View.VISIBLE
                    // A later Success replaces both the bitmap and the visibility that an earlier
                    // Error set.
                    barcodeImage?.setImageBitmap(result.data)
                }
            }
        })

        // Barcode spans 80% of the screen width with a 5:1 aspect ratio.
        val imageWidth = (Resources.getSystem().displayMetrics.widthPixels * 0.8).toInt()
        // The size comes from the whole physical screen, not the fragment's width. On a
        // 1080-pixel-wide display, 1080 × 0.8 gives 864 wide and 864 × 0.2 = 172.8 truncates to
        // 172 high.
        val imageHeight = (imageWidth * 0.2).toInt()
        // The finished bitmap or the error comes back only through the observer registered above,
        // never as a return value.
        barcodeBitmapGeneratorViewModel.initBarcodeGeneration(ticket.barcodeText, BarcodeFormat.CODE_128, imageWidth, imageHeight)
    }

    private fun bindTicketOwner(ticket: EventTicketListItem) {
        // The whole owner container is hidden, so no owner section appears without a name to go in
        // it.
        if (ticket.ticketOwnerDisplayText.isEmpty()) {
            containerTicketOwner?.visibility = View.GONE
        } else {
            containerTicketOwner?.visibility = View.VISIBLE
            ticketOwnerText?.text = ticket.ticketOwnerDisplayText
        }
    }

    private fun bindLocationText(ticket: EventTicketListItem) {
        // A virtual event hides the location even when one is set.
        if (ticket.eventLocation.isEmpty() || ticket.isVirtual) {
            eventLocationText?.visibility = View.GONE
        } else {
            eventLocationText?.visibility = View.VISIBLE
            eventLocationText?.text = ticket.eventLocation
        }
    }

    private fun bindDoorsOpenText(ticket: EventTicketListItem) {
        // As with location, doors-open text is never shown for a virtual event, whatever its
        // value.
        if (ticket.eventDoorsOpenDisplayText.isEmpty() || ticket.isVirtual) {
            eventDoorsText?.visibility = View.GONE
        } else {
            eventDoorsText?.visibility = View.VISIBLE
            eventDoorsText?.text = ticket.eventDoorsOpenDisplayText
        }
    }

    /**
     * This binds the date-and-time text; barcodeText is used only to generate the barcode image.
     */
    private fun bindBarcodeText(ticket: EventTicketListItem) {
        if (ticket.eventDateAndTimeDisplayText.isEmpty()) {
            eventDateTimeText?.visibility = View.GONE
        } else {
            eventDateTimeText?.visibility = View.VISIBLE
            eventDateTimeText?.text = ticket.eventDateAndTimeDisplayText
        }
    }

    private fun bindEventName(ticket: EventTicketListItem) {
        if (ticket.eventName.isEmpty()) {
            eventNameText?.visibility = View.GONE
        } else {
            eventNameText?.visibility = View.VISIBLE
            eventNameText?.text = ticket.eventName
        }
    }

    private fun bindTicketType(ticket: EventTicketListItem) {
        // Any Unknown instance hides the label, whatever it carries; every other type shows its
        // displayText.
        if (ticket.ticketType is EventTicketType.Unknown) {
            ticketTypeText?.visibility = View.GONE
        } else {
            ticketTypeText?.visibility = View.VISIBLE
            ticketTypeText?.text = ticket.ticketType.displayText
        }
    }

    companion object {
        private const val KEY_EVENT_TICKET = "eventTicket"

        /**
         * Stores the ticket in the arguments so the system can rebuild the fragment with the same
         * ticket. The key must match the one onViewCreated reads.
         */
        fun newInstance(eventTicket: EventTicketListItem) = TicketFragment().apply {
            val args = Bundle()
            args.putParcelable(KEY_EVENT_TICKET, eventTicket)
            arguments = args
        }
    }
}
