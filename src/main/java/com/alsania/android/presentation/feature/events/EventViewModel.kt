/*
 * Loads the event list from the API, maps and filters it, marks each event with the user's
 * registration or check-in status from the profile repository, and publishes the result through
 * LiveData. Register, check-in and the two cancellations share one path: a connectivity check, a
 * user-data check for the token, an Rx call subscribed on the io scheduler and observed on the
 * main thread, then a Result wrapped in Event posted to that action's own LiveData. The uuid map
 * is shared state: fetchEvents replaces it, while getEventByUuid, allEvents and resyncEvents read
 * it, so they see nothing until a fetch succeeds.
 */
package com.alsania.android.presentation.feature.events

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.event.EventListItem
import app.event.EventMapper
import app.event.Result
import app.event.UserProfile
import app.event.UserProfileEvent
import app.event.UserRepository
import app.resources.ResourceProvider
import app.resources.StringResources
import app.network.ConnectionException
import app.event2.Event
import app.ui.util.AppSchedulerProvider
import app.ui.util.NetworkUtils
import app.ui.util.SchedulerProvider
import com.alsania.android.data.ApiService
import com.alsania.android.data.UserEventTicket
import io.reactivex.disposables.CompositeDisposable
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * Every collaborator comes in through the constructor, and the nested factory supplies the
 * app-wide instances, so schedulers and string resources can be swapped without touching this
 * class.
 */
class EventViewModel(application: Application,
                     private val apiRepo: ApiService,
                     private val schedulers: SchedulerProvider,
                     private val profileRepo: UserRepository,
                     private val resourceProvider: ResourceProvider,
                     private val eventAdapter: EventMapper) : AndroidViewModel(application) {
    /**
     * Subscriptions from fetchEvents and the four user actions are collected here so onCleared can
     * dispose them all at once, which stops their callbacks from writing to LiveData after the
     * view model is gone.
     */
    private val disposables = CompositeDisposable()

    /**
     * Each action has a private mutable holder exposed read-only by its observe function; a
     * Success carries back the event uuid that was passed in.
     */
    private val registrationState: MutableLiveData<Event<Result<String>>> = MutableLiveData()
    fun observeRegistration(): LiveData<Event<Result<String>>> = registrationState

    private val checkInState: MutableLiveData<Event<Result<String>>> = MutableLiveData()
    fun observeCheckIn(): LiveData<Event<Result<String>>> = checkInState

    private val cancelCheckInState: MutableLiveData<Event<Result<String>>> = MutableLiveData()
    fun observeCancelCheckIn(): LiveData<Event<Result<String>>> = cancelCheckInState

    private val cancelRegistrationState: MutableLiveData<Event<Result<String>>> = MutableLiveData()
    fun observeCancelRegistration(): LiveData<Event<Result<String>>> = cancelRegistrationState

    /**
     * Replaced wholesale after each successful fetch; its items are the same objects whose status
     * syncUserEvents mutates in place.
     */
    private val eventsByUuid: MutableMap<String, EventListItem> = mutableMapOf()
    /**
     * Holds Loading, Success or Error for the whole list, while nextEvent changes only when a
     * future video is found and otherwise keeps its previous value.
     */
    private val events: MutableLiveData<Result<Collection<EventListItem>>> = MutableLiveData()
    private val nextEvent = MutableLiveData<EventListItem.Video>()

    fun observeEvents(): LiveData<Result<Collection<EventListItem>>> = events

    fun observeNextEvent(): LiveData<EventListItem.Video> = nextEvent

    /**
     * Map values form a live view, so a collection read here later reflects the clear and putAll
     * done by a newer fetch.
     */
    val allEvents: Collection<EventListItem>
        get() = eventsByUuid.values

    // Marks events the user registered for or checked into and stores tickets for checked-in ones
    private fun syncUserEvents(events: Map<String, EventListItem>) {
        // Profile entries name an event by uuid and say whether the user is checked in; the
        // profile supplies the owner name written onto tickets.
        val userEventsFromProfile = profileRepo.events
        val tickets = mutableListOf<UserEventTicket>()
        val profile = profileRepo.userProfile
        // An event the profile no longer lists is no longer registered.
        events.values.forEach { it.status = null }
        for (userEvent in userEventsFromProfile) {
            // Entries for events not in the given map are skipped, for example events fetchEvents
            // dropped for a missing uuid or unknown category.
            val eventModel = events[userEvent.eventUuid] ?: continue
            if (userEvent.isCheckedIn) {
                eventModel.status = EventListItem.RegistrationStatus.CHECKED_IN
                // Only checked-in events produce a ticket; registered-only events get a status and
                // nothing else.
                val ticket = toEventModel(eventModel, userEvent, profile)
                tickets.add(ticket)
            } else {
                eventModel.status = EventListItem.RegistrationStatus.REGISTERED
            }
        }
        // runBlocking holds the calling thread, the main thread when reached from fetchEvents,
        // until the IO write finishes, and the repository is called even when the list is empty.
        runBlocking { updateTickets(tickets) }
    }

    /**
     * Moves the repository write onto the IO dispatcher and returns whatever replaceTickets
     * returns.
     */
    private suspend fun updateTickets(tickets: MutableList<UserEventTicket>) = withContext(Dispatchers.IO) {
        profileRepo.replaceTickets(tickets)
    }

    /**
     * The mapper builds the ticket from the event's details, then color and barcode come from the
     * profile entry and the owner from the profile's full name; the same mutated object is
     * returned.
     */
    fun toEventModel(event: EventListItem, userEvent: UserProfileEvent, userProfile: UserProfile): UserEventTicket {
        val ticket = eventAdapter.toEventDetails(event)
        ticket.ticketColor = userEvent.ticketColor
        ticket.ticketOwner = userProfile.fullName
        ticket.ticketBarcode = userEvent.barcode
        return ticket
    }

    /**
     * Keeps only featured items in their input order; an empty input gives an empty list.
     */
    fun filterActiveEvents(items: Collection<EventListItem>): Collection<EventListItem> =
            items
                    .filter {
                        it.isFeatured
                    }

    /**
     * Disposing first stops pending requests from posting; only the registration and check-in
     * holders are then reset to null.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        registrationState.value = null
        checkInState.value = null
    }

    /**
     * Cancels a check-in for the uuid and reports the outcome on cancelCheckInState.
     */
    fun cancelCheckIn(eventUuid: String) {
        val application = getApplication<Application>()
        // Offline, the call ends here with a ConnectionException and no request is made.
        if (!NetworkUtils.isNetworkConnected(application)) {
            cancelCheckInState.value = Event(Result.Error(ConnectionException()))
            return
        }
        // The token comes from the stored user data; without it the request is never sent and an
        // error is reported instead.
        val userData = profileRepo.userData
        if (userData != null) {
            val disposable = apiRepo.cancelEventCheckIn(userData.jwt, eventUuid)
                    .subscribeOn(schedulers.ioScheduler)
                    .observeOn(schedulers.mainThreadScheduler)
                    .subscribe(
                            { response ->
                                if (response.errors != null) {
                                    cancelCheckInState.postValue(Event(Result.Error(message = response.getErrorMessage())))
                                } else if (response.success == true) {
                                    cancelCheckInState.postValue(Event(Result.Success(eventUuid)))
                                } else {
                                    cancelCheckInState.value = Event(Result.Error())
                                }
                            },
                            { error ->
                                var message: Int?
                                Timber.e(error)
                                // An HTTP failure passes its status code, such as 404, as the
                                // second argument; any other failure, such as a timeout, passes
                                // null.
                                if (error is HttpException) {
                                    message = error.code()
                                } else {
                                    message = null
                                }
                                cancelCheckInState.value = Event(Result.Error(error, message))
                            }
                    )
            disposables.add(disposable)
        } else {
            cancelCheckInState.value = Event(Result.Error(RuntimeException("User data unavailable")))
        }
    }

    /**
     * Mirrors cancelCheckIn step for step, but calls cancelEventRegistration and reports on
     * cancelRegistrationState.
     */
    fun cancelRegistration(eventUuid: String) {
        val application = getApplication<Application>()
        if (!NetworkUtils.isNetworkConnected(application)) {
            cancelRegistrationState.value = Event(Result.Error(ConnectionException()))
            return
        }
        val userData = profileRepo.userData
        if (userData != null) {
            val disposable = apiRepo.cancelEventRegistration(userData.jwt, eventUuid)
                    .subscribeOn(schedulers.ioScheduler)
                    .observeOn(schedulers.mainThreadScheduler)
                    .subscribe(
                            { response ->
                                if (response.errors != null) {
                                    cancelRegistrationState.postValue(Event(Result.Error(message = response.getErrorMessage())))
                                } else if (response.success == true) {
                                    cancelRegistrationState.postValue(Event(Result.Success(eventUuid)))
                                } else {
                                    cancelRegistrationState.value = Event(Result.Error())
                                }
                            },
                            { error ->
                                var message: Int?
                                Timber.e(error)
                                if (error is HttpException) {
                                    message = error.code()
                                } else {
                                    message = null
                                }
                                cancelRegistrationState.value = Event(Result.Error(error, message))
                            }
                    )
            disposables.add(disposable)
        } else {
            cancelRegistrationState.value = Event(Result.Error(RuntimeException("User data unavailable")))
        }
    }

    /**
     * Requests all events, keeps the usable ones, marks user statuses, caches them by uuid and
     * publishes both the list and the nearest upcoming video.
     */
    fun fetchEvents() {
        val application = getApplication<Application>()
        // Offline, the list holder gets a ConnectionException and the cache stays as it was.
        if (!NetworkUtils.isNetworkConnected(application)) {
            events.value = Result.Error(ConnectionException())
            return
        }

        // Taken once before the request, so "upcoming" is judged against the time of the call, not
        // of the response.
        val today = Date()

        val disposable = apiRepo.getEvents()
                .subscribeOn(schedulers.ioScheduler)
                .doOnSubscribe { events.value = Result.Loading() }
                .observeOn(schedulers.mainThreadScheduler)
                .subscribe(
                        {
                            // Earliest video starting after now
                            var nextEvent: EventListItem.Video? = null
                            val eventUuids = mutableMapOf<String, EventListItem>()
                            for (event in it) {
                                val eventModel = eventAdapter.mapEvent(resourceProvider, event)
                                // Skipped items never enter the cache and cannot become the next
                                // event.
                                if (eventModel.uuid.isNullOrEmpty() || eventModel.category is EventListItem.EventCategory.Unknown) {
                                    continue
                                }
                                // If two items share a uuid, the later one replaces the earlier.
                                eventUuids[eventModel.uuid] = eventModel
                                val video = eventModel.video
                                if (video != null) {
                                    val startDate = video.startAt
                                    // Example at 10:00 with videos at 09:00, 12:00 and 11:00:
                                    // 09:00 fails after(today), 12:00 is taken first, then 11:00
                                    // replaces it because it is before 12:00; a tie keeps the
                                    // first, since before is strict.
                                    if (startDate != null && startDate.after(today) && (nextEvent == null || startDate.before(nextEvent!!.startAt))) {
                                        nextEvent = video
                                    }
                                }
                            }
                            // Statuses are set before the cache is swapped and the list published,
                            // so observers never see items without them.
                            syncUserEvents(eventUuids)
                            eventsByUuid.clear()
                            eventsByUuid.putAll(eventUuids)
                            // Publishes the live values view of the cache, not a copy.
                            events.value = Result.Success(eventsByUuid.values)
                            if (nextEvent != null) {
                                // When no future video exists, the last posted value stays.
                                this.nextEvent.postValue(nextEvent)
                            }
                        },
                        { error ->
                            var code: Int? = null
                            Timber.e(error)
                            // HTTP failures carry the status code and its status text; other
                            // failures carry only their localized message.
                            if (error is HttpException) {
                                code = error.code()
                                var message: String?
                                message = error.message()
                                events.value = Result.Error(error, code, message)
                            } else {
                                events.value = Result.Error(error, message = error.localizedMessage)
                            }

                        }
                )

        disposables.add(disposable)
    }

    /**
     * Same flow as the cancellations, except success is read from the checkedIn flag rather than
     * success.
     */
    fun checkIn(eventUuid: String) {
        val application = getApplication<Application>()
        if (!NetworkUtils.isNetworkConnected(application)) {
            checkInState.value = Event(Result.Error(ConnectionException()))
            return
        }
        val userData = profileRepo.userData
        if (userData != null) {
            val disposable = apiRepo.checkInEvent(userData.jwt, eventUuid)
                    .subscribeOn(schedulers.ioScheduler)
                    .observeOn(schedulers.mainThreadScheduler)
                    .subscribe(
                            { response ->
                                if (response.errors != null) {
                                    checkInState.postValue(Event(Result.Error(message = response.getErrorMessage())))
                                } else if (response.checkedIn == true) {
                                    checkInState.postValue(Event(Result.Success(eventUuid)))
                                } else {
                                    checkInState.value = Event(Result.Error())
                                }
                            },
                            { error ->
                                var message: Int?
                                Timber.e(error)
                                if (error is HttpException) {
                                    message = error.code()
                                } else {
                                    message = null
                                }
                                checkInState.value = Event(Result.Error(error, message))
                            }
                    )
            disposables.add(disposable)
        } else {
            checkInState.value = Event(Result.Error(RuntimeException("User data unavailable")))
        }
    }

    /**
     * Returns null before the first successful fetch and for any uuid the fetch filtered out.
     */
    fun getEventByUuid(eventUuid: String): EventListItem? = eventsByUuid[eventUuid]

    /**
     * Unlike the other actions, any response without errors counts as success; there is no flag to
     * check.
     */
    fun register(eventUuid: String) {
        val application = getApplication<Application>()
        if (!NetworkUtils.isNetworkConnected(application)) {
            registrationState.value = Event(Result.Error(ConnectionException()))
            return
        }
        val userData = profileRepo.userData
        if (userData != null) {
            val disposable = apiRepo.registerForEvent(userData.jwt, eventUuid)
                    .subscribeOn(schedulers.ioScheduler)
                    .observeOn(schedulers.mainThreadScheduler)
                    .subscribe(
                            { response ->
                                if (response.errors != null) {
                                    registrationState.postValue(Event(Result.Error(message = response.getErrorMessage())))
                                } else {
                                    registrationState.postValue(Event(Result.Success(eventUuid)))
                                }
                            },
                            { error ->
                                var message: Int?
                                Timber.e(error)
                                if (error is HttpException) {
                                    message = error.code()
                                } else {
                                    message = null
                                }
                                registrationState.value = Event(Result.Error(error, message))
                            }
                    )
            disposables.add(disposable)
        } else {
            registrationState.value = Event(Result.Error(RuntimeException("User data unavailable")))
        }
    }

    /**
     * Blocks the caller until the IO read of stored tickets finishes; true when at least one
     * ticket exists.
     */
    fun isTicketAvailable(): Boolean =
        runBlocking { withContext(Dispatchers.IO) { profileRepo.tickets } }.isNotEmpty()

    /**
     * Re-applies profile statuses to the cached items in place and rewrites tickets, but publishes
     * nothing new to the events LiveData.
     */
    fun resyncEvents() = syncUserEvents(eventsByUuid)

    /**
     * modelClass is ignored and an EventViewModel is always built, so the unchecked cast holds
     * only when this factory is asked for that class.
     */
    class EventViewModelFactory(private val application: Application) : ViewModelProvider.AndroidViewModelFactory(application) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                EventViewModel(application,
                        ApiService.getInstance(application),
                        AppSchedulerProvider,
                        UserRepository.getInstance(application),
                        StringResources,
                        EventMapper()) as T
    }
}
