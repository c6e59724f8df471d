/*
 * Loads the user's tickets once, when the view model is created, and exposes them as LiveData list
 * items. The startup coroutine maps repository tickets on the IO dispatcher, then assigns the
 * result back on the main dispatcher; observers get nothing until that assignment.
 */
package com.alsania.android.presentation.feature.tickets

import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.event.UserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.log.Logger

class EventTicketsViewModel(private val profileRepo: UserRepository) : ViewModel() {

    private val tickets = MutableLiveData<List<EventTicketListItem>>()

    init {
        viewModelScope.launch { fetchTickets() }
    }

    fun getTickets(): LiveData<List<EventTicketListItem>> = tickets

    private suspend fun fetchTickets() {
        // Setting value directly relies on resuming on viewModelScope's main dispatcher after
        // withContext returns.
        tickets.value = getTicketsFromRepo()
    }

    private suspend fun getTicketsFromRepo(): List<EventTicketListItem> = withContext(Dispatchers.IO) {
        profileRepo.tickets.map {

            // Fall back to the default red when the color is missing or can't be parsed
            val hex = if (it.ticketColor.isNotEmpty()) {
                try {
                    // The parsed color is discarded; the call only checks the string is parseable,
                    // so a bad one throws into the catch.
                    Color.parseColor(it.ticketColor)
                    it.ticketColor
                } catch (e: Exception) {
                    Logger.log(e)
                    "#c8102e"
                }
            } else {
                "#c8102e"
            }

            EventTicketListItem(
                eventUUID = it.uuid,
                barcodeText = it.ticketBarcode,
                eventName = it.eventName,
                eventLocation = it.eventLocation,
                ticketType = EventTicketType.fromTypeName(it.ticketType),
                ticketDisplayColor = hex,
                ticketOwnerDisplayText = it.ticketOwner,
                eventDoorsOpenDisplayText = it.eventDoorsOpenText,
                eventDateAndTimeDisplayText = it.eventDateAndTimeText,
                isVirtual = it.isVirtual
            )
        }
    }
}
