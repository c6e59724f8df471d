/*
 * Exposes one event from a shared live list to an event detail screen, along with its address, its
 * rewards and two configured confirmation strings. The events LiveData is mapped through
 * EventByUuidMapper into selectedEvent, so the lookup runs again each time the list emits while
 * selectedEvent is observed. eventSummary reads the current mapped value synchronously, so it is
 * null until selectedEvent has been observed and an event has matched. The nested factory passes
 * the same four constructor arguments so ViewModelProvider can build the model.
 */
package com.alsania.android.presentation.feature.events

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.data.TextResolver
import app.event.EventListItem
import app.event.Reward
import app.event.Result
import app.event.UserRepository
import app.event.locationFullAddress

class EventDetailViewModel(
    events: LiveData<Result<Collection<EventListItem>>>,
    private val profileRepo: UserRepository,
    private val pwAppConfigProvider: TextResolver,
    eventUuid: String
) : ViewModel() {


    // Picks the event with the given uuid out of a successful result
    private class EventByUuidMapper(private val eventUuid: String) :
        Function<Result<Collection<EventListItem>>, EventListItem?> {
        /**
         * Returns null for any result that is not Success, and also when data is null or nothing
         * matches; for a Success holding items with uuids "a" and "b" and eventUuid "b", the
         * second item is returned.
         */
        override fun apply(result: Result<Collection<EventListItem>>): EventListItem? {

            return if (result is Result.Success) {
                result.data?.find {
                    it.uuid == eventUuid
                }
            } else {
                null
            }
        }

    }

    /**
     * While observed, this emits null on a non-Success emission rather than keeping the last
     * matched event.
     */
    val selectedEvent = Transformations.map(events, EventByUuidMapper(eventUuid))

    val eventSummary: String?
        get() {
            return selectedEvent.value?.locationFullAddress()
        }

    /**
     * Looks up the stored activity by the passed event's own uuid, not the view model's eventUuid,
     * and builds rewards with the repository's verification; with no stored activity the result is
     * an empty list rather than null.
     */
    fun loadRewards(event: EventListItem): List<Reward> {
        val activity = profileRepo.getEvent(eventUuid = event.uuid)
        return if (activity != null) {
            Reward.create(
                activity,
                profileRepo.verification,
                event
            )
        } else {
            listOf()
        }
    }

    /**
     * Both strings are resolved by fixed key on every read rather than cached, and they may be
     * null.
     */
    val regConfirmationDesc: String?
        get() = pwAppConfigProvider.resolve("questionRegConfirmationDesc")


    val regConfirmationTitle: String?
        get() = pwAppConfigProvider.resolve("questionRegConfirmationTitle")

    class EventDetailViewModelFactory(
        private val events: LiveData<Result<Collection<EventListItem>>>,
        private val profileRepo: UserRepository,
        private val pwAppConfigProvider: TextResolver,
        private val eventUuid: String
    ) :
        ViewModelProvider.NewInstanceFactory() {
        // modelClass is not consulted and the result is cast to T, so this factory should be
        // requested only for EventDetailViewModel.
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            EventDetailViewModel(events, profileRepo, pwAppConfigProvider, eventUuid) as T
    }
}
