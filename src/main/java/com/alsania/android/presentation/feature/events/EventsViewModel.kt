/*
 * Turns a stream of event results into a flat list of display rows for an events screen, and
 * formats a points label. Results reach a mediator; each non-loading result, and each change of
 * the filter or category set, reruns filterAndRender. That narrows events by category and, for the
 * nearby filter, by distance or state, yielding either events or an empty-state reason. Each
 * branch builds its own row list ending in a divider and publishes it to items. Nothing renders
 * until setFilter has been called once, because filterAndRender returns early while the filter is
 * null.
 */
package com.alsania.android.presentation.feature.events

import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.event.EventListItem as EventModel
import app.event.Result
import app.event.Reward
import app.event.EventScreen
import app.event.UserRepository
import app.resources.ResourceProvider
import app.data.ExternalUrlRepository
import app.location.Coordinates
import app.result.Either
import com.alsania.android.presentation.feature.events.EventsViewModel.EventListItem.BannerLink
import com.alsania.android.presentation.feature.events.EventsViewModel.EventListItem.DividerItem
import com.alsania.android.presentation.feature.events.EventsViewModel.EventListItem.Event
import com.alsania.android.presentation.feature.events.EventsViewModel.EventListItem.EventsHeader
import com.alsania.android.presentation.feature.events.EventsViewModel.EventListItem.NoEventsMessage
import com.alsania.android.presentation.feature.events.EventsViewModel.EventListItem.SpacerItem
import com.dravovo.americafirst.R
import java.text.NumberFormat
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

class EventsViewModel(
        private val eventListItems: LiveData<Result<Collection<EventModel>>>,
        private val profileRepo: UserRepository,
        private val resourceProvider: ResourceProvider,
        private val externalUrlRepo: ExternalUrlRepository
) : ViewModel() {
    /**
     * A mediator observes eventListItems only while items has an active observer; the setters
     * below also write it directly.
     */
    private val listItems = MediatorLiveData<List<EventListItem>>()
    private val _pointsText = MutableLiveData<String>()
    /**
     * Starts null, so results arriving before the first setFilter are dropped rather than queued;
     * setFilter then replays the latest one from eventListItems.value.
     */
    private val filter = MutableLiveData<EventsFilter>()
    /**
     * Null or empty means no category narrowing at all.
     */
    private val _activeFilters = MutableLiveData<Set<EventModel.EventCategory>>()

    val items: LiveData<List<EventListItem>>
        @UiThread get() = listItems

    val activeFilters: LiveData<Set<EventModel.EventCategory>>
        @UiThread get() = _activeFilters

    val pointsText: LiveData<String>
        @UiThread get() = _pointsText

    init {
        listItems.addSource(eventListItems) { result ->
            if (result !is Result.Loading) {
                // A failed result, or a success with null data, is treated as an empty list, so
                // the empty-state rows replace any earlier list.
                filterAndRender((result as? Result.Success<Collection<EventModel>>)?.data?.toList() ?: emptyList())
            }
        }
        // Read once at construction; later balance changes need an explicit setPoints call.
        setPoints(profileRepo.pointsBalance)
    }

    @UiThread
    fun setPoints(points: Long) {
        // Uses the default locale's grouping, e.g. 12345 becomes 12,345 in an English locale
        // before it is placed into the label.
        _pointsText.value = resourceProvider.getFormattedString(
                R.string.header_points_label,
                NumberFormat.getNumberInstance().format(points))
    }

    @UiThread
    fun setFilter(filter: EventsFilter) {
        // Nearby is a data class, so two Nearby values are equal when their locations are equal; a
        // repeat is ignored while a new location reruns filtering.
        if (this.filter.value == filter) return
        this.filter.value = filter
        // Reuses the last delivered result so the list redraws at once; if no success has arrived
        // yet this shows an empty state.
        filterAndRender((eventListItems.value as? Result.Success<Collection<EventModel>>)?.data?.toList() ?: emptyList())
    }

    @UiThread
    fun setFilters(filters: Set<EventModel.EventCategory>) {
        // Unlike setFilter there is no equality guard, so every call rebuilds the list.
        _activeFilters.value = filters
        filterAndRender((eventListItems.value as? Result.Success<Collection<EventModel>>)?.data?.toList() ?: emptyList())
    }

    // great-circle distance in miles (69.09 miles per degree)
    private fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        // rounding can push the cosine slightly past 1, which would make acos return NaN
        val degrees = Math.toDegrees(acos((sin(Math.toRadians(lat1)) *
                sin(Math.toRadians(lat2)) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                cos(Math.toRadians(lng1 - lng2))).coerceIn(-1.0, 1.0)))
        // E.g. two points one degree of latitude apart on one meridian give 1 degree, so 69.09
        // miles.
        return degrees * 69.09
    }

    private fun filterAndRender(items: List<EventModel>) {
        val shown = filter.value?.let { f ->
            buildEventsResult(
                    filter = f,
                    filters = this._activeFilters.value ?: setOf(),
                    items = items)
        } ?: return

        // Either's type parameters route an EventsState to showState and a list of events to
        // buildListItems.
        shown.fold(::showState, ::buildListItems)
    }

    private fun buildEventsResult(
            filter: EventsFilter,
            filters: Set<EventModel.EventCategory>,
            items: List<EventModel>
    ): Either<EventsState, List<EventModel>> {
        // E.g. filters {A} over items of categories A, B, A keeps the two A items in their order.
        val itemsForCategories =
                if (filters.isEmpty() || items.isEmpty()) items
                else items.filter { filters.contains(it.category) }

        if (filter is EventsFilter.Nearby) {
            val profileRepoState = profileRepo.userProfile.state
            // virtual events match the profile's state, others must be within 300 miles
            val event = itemsForCategories.filter { item ->
                if (item.isVirtual) {
                    // Case-insensitive equality, so a state written in lower case matches the same
                    // state in capitals.
                    item.locationState.compareTo(profileRepoState, ignoreCase = true) == 0
                } else {
                    val loc = filter.location
                    if (loc != null && item.locationLat != null && item.locationLong != null) {
                        // Writes the distance onto the model object itself (toList copies only the
                        // list), so the value stays on that event across rebuilds and drives the
                        // sort below.
                        item.distance = distance(loc.latitude, loc.longitude,
                                item.locationLat!!, item.locationLong!!)
                        // Exactly 300 miles still counts as nearby.
                        item.distance <= 300
                    } else {
                        // Without a user location or event coordinates a non-virtual event never
                        // matches.
                        false
                    }
                }
            }
            return if (event.isNotEmpty()) {
                // Nearest first; sortedBy is stable, so equal distances keep source order.
                Either.Right(event.sortedBy { it.distance })
            } else {
                // Featured events come from the category-filtered set, not the distance-filtered
                // one, so the fallback can list events outside the 300 mile range.
                Either.Left(
                        NearbyEventsNotAvailable(itemsForCategories.filter(EventModel::isFeatured)))
            }
        }

        return if (itemsForCategories.isNotEmpty()) {
            Either.Right(itemsForCategories)
        } else {
            Either.Left(EventsNotAvailable)
        }
    }

    private fun showState(state: EventsState) {
        val items = mutableListOf<EventListItem>()

        // Any other state skips straight to the footer rows.
        if (state is NearbyEventsNotAvailable) {
            addMessage(
                    items, message = resourceProvider.getString(
                    R.string.events_nearby_events_not_available))
            addViewMyRalliesBanner(items)
            // The header is added only when there is at least one featured event to follow it.
            if (state.featuredEvents.isNotEmpty()) {
                items.add(EventsHeader)

                // When profileRepo.getEvent finds nothing for the uuid, the row is shown with no
                // rewards.
                state.featuredEvents.forEach { featuredEvent ->
                    items.add(
                            Event(
                                    event = featuredEvent,
                                    rewards = profileRepo.getEvent(
                                            featuredEvent.uuid
                                    )?.let { event ->
                                        Reward.create(event, profileRepo.verification, featuredEvent)
                                    } ?: emptyList()))
                }
            }
        } else if (state is EventsNotAvailable) {
            addMessage(items,
                    message = resourceProvider.getString(R.string.events_events_not_available))
            addViewMyRalliesBanner(items)
        }

        // static footer: one item for volunteer, another for merch
        val volunteerContent = resourceProvider.getString(R.string.events_get_involved)
        items.add(BannerLink(
                drawableResId = R.drawable.djt_flag,
                buttonLabel = volunteerContent,
                action = EventAction.OPEN_VOLUNTEER_FORM))

        val merchStoreContent = resourceProvider.getString(R.string.events_shop_merchandise)
        items.add(BannerLink(
                drawableResId = R.drawable.djt_point,
                buttonLabel = merchStoreContent,
                url = externalUrlRepo.getShopUrl(EventScreen.NEARBY_EVENT_LIST),
                action = EventAction.LAUNCH_URL))
        // Both the empty-state path and buildListItems finish with a divider.
        items.add(DividerItem)

        // Replaces the whole list; setting value must happen on the main thread, which the
        // UiThread entry points and the mediator callback provide.
        listItems.value = items
    }

    private fun addViewMyRalliesBanner(items: MutableList<EventListItem>) {
        // The banner appears only when the profile holds at least one event of its own.
        if (profileRepo.events.isEmpty()) return
        items.add(BannerLink(
                drawableResId = R.drawable.img_djt_viewevents,
                buttonLabel = resourceProvider.getString(R.string.events_view_my_rallies),
                action = EventAction.VIEW_MY_RALLIES))
    }

    private fun addMessage(items: MutableList<EventListItem>, message: String) {
        items.add(NoEventsMessage(message = message))
        items.add(SpacerItem)
    }

    private fun buildListItems(events: List<EventModel>) {
        val items = mutableListOf<EventListItem>()

        if (events.isEmpty()) {
            val idRes = if (filter.value is EventsFilter.Nearby) {
                R.string.events_nearby_events_not_available
            } else {
                R.string.events_events_not_available
            }

            addMessage(items, message = resourceProvider.getString(idRes))
        }

        addViewMyRalliesBanner(items)
        // Only the first featured event in result order is promoted.
        val featured = events.firstOrNull(EventModel::isFeatured)

        // With no category filters the featured event is shown twice: once under the header and
        // again in the full list below.
        if (featured != null && (_activeFilters.value.isNullOrEmpty())) {
            items.add(EventsHeader)
            items.add(
                    Event(
                            event = featured,
                            rewards = profileRepo.getEvent(
                                    featured.uuid
                            )?.let { evt ->
                                Reward.create(evt, profileRepo.verification, featured)
                            } ?: emptyList()))
        }

        // Every event gets a row in result order, so nearby results stay nearest first.
        items.addAll(events.map { event ->
            Event(event = event, rewards = profileRepo.getEvent(
                    event.uuid
            )?.let { e -> Reward.create(e, profileRepo.verification, event) } ?: emptyList())
        })

        items.add(DividerItem)

        listItems.value = items
    }

    sealed class EventListItem {

        abstract class ActionItem(action: EventAction = EventAction.UNKNOWN) : EventListItem()

        data class Event(
                val event: EventModel,
                val rewards: List<Reward>,
                var expanded: Boolean = false
        ) : EventListItem()

        data class NoEventsMessage(val message: String) : EventListItem()

        data class BannerLink(
                @DrawableRes val drawableResId: Int,
                val buttonLabel: String,
                val url: String = "",
                val action: EventAction = EventAction.UNKNOWN
        ) : ActionItem(action = action)

        object SpacerItem : EventListItem()
        object EventsHeader : EventListItem()
        object DividerItem : ActionItem()

    }

    sealed class EventsFilter {
        object AllEventsFilter : EventsFilter()
        /**
         * A null location means no non-virtual event can pass the nearby filter.
         */
        data class Nearby(val location: Coordinates? = null) : EventsFilter()
    }

    internal object EventsNotAvailable : EventsState()

    internal data class NearbyEventsNotAvailable(
            val featuredEvents: List<EventModel>
    ) : EventsState()

    /**
     * Holds the same four dependencies and passes them straight into a new EventsViewModel.
     */
    internal class EventsViewModelFactory(
            private val events: LiveData<Result<Collection<EventModel>>>,
            private val profileRepo: UserRepository,
            private val resourceProvider: ResourceProvider,
            private val externalUrlRepo: ExternalUrlRepository
    ) : ViewModelProvider.NewInstanceFactory() {

        /**
         * modelClass is ignored and the result is cast, so this factory must only be asked for
         * EventsViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return EventsViewModel(
                    eventListItems = events,
                    profileRepo = profileRepo,
                    resourceProvider = resourceProvider,
                    externalUrlRepo = externalUrlRepo
            ) as T
        }

    }

    /**
     * Carried by banner links: LAUNCH_URL goes with the shop URL, VIEW_MY_RALLIES with the
     * profile's own events banner, OPEN_VOLUNTEER_FORM with the first footer banner.
     */
    enum class EventAction {
        UNKNOWN,
        LAUNCH_URL,
        VIEW_MY_RALLIES,
        OPEN_VOLUNTEER_FORM
    }

}
