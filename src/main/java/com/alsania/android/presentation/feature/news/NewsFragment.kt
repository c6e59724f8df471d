/*
 * Shows a news feed screen that merges news items with the currently active event, plays inline
 * videos, tracks likes and offers share, donate and ticket actions from a header. News and event
 * data come from two activity-scoped view models through a mediator into one observer. That
 * observer puts an event or placeholder item at the head of the news list, applies stored likes
 * and passes the list to the adapter. View models and the user repository are obtained in onAttach
 * and released in onDetach, so onViewCreated and the observers depend on onAttach having run
 * first. Each like toggle is written to the repository at once, and the profile is sent to the
 * server on pause.
 */
package com.alsania.android.presentation.feature.news

import android.content.Context
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.event.EventItemsData
import app.event.EventListItem
import app.event.FeedItem
import app.event.FeedItem.FeedEvent
import app.event.FeedItem.FeedKind
import app.event.Result.Error as ErrorResult
import app.event.Result.Success as SuccessResult
import app.event.NewsFeedData
import app.event.NewsResult
import app.event.UserRepository
import app.data.ConfigReader
import app.data.UrlProvider
import app.analytics.AnalyticsTracker
import app.analytics.screen.AnalyticsScreen
import app.extensions.getParentAs
import app.extensions.launchUrl
import app.event2.EventObserver
import app.network.ConnectionException
import app.feature.pastevents.ProfileViewModel
import app.ui.util.ErrorToast
import com.alsania.android.presentation.core.widget.HeaderView
import com.alsania.android.presentation.core.widget.LoadingLogoView
import com.alsania.android.presentation.core.widget.SpacingItemDecoration
import com.alsania.android.presentation.feature.engage.BasePlayerFragment
import com.alsania.android.presentation.feature.events.EventViewModel
import com.alsania.android.presentation.feature.events.EventWebVideoActivity
import com.alsania.android.presentation.feature.share.ShareActivity
import com.alsania.android.presentation.feature.tickets.EventTicketsActivity
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dravovo.americafirst.R
import retrofit2.HttpException
import java.net.HttpURLConnection
import util.log.Logger

/**
 * Hosts the news list, the filter group, the header actions and a hidden child fragment that shows
 * share dialogs; video playback comes from the base player fragment.
 */
class NewsFragment : BasePlayerFragment(R.layout.fragment_news) {

    private var playerView: PlayerView? = null
    private var thumbnailView: View? = null

    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var adapter: NewsAdapter? = null

    private var headerView: HeaderView? = null
    /**
     * IDs the user has liked, loaded from the repository in onAttach and updated on every toggle,
     * so rebuilt lists keep their like state.
     */
    private val likedIds = mutableSetOf<String>()
    /**
     * Set by any like toggle; onPause checks it to decide whether to send the profile.
     */
    private var likesChanged = false

    private var fab: FloatingActionButton? = null
    private var loadingView: LoadingLogoView? = null
    private var viewModel: NewsViewModel? = null
    private var profileViewModel: ProfileViewModel? = null
    private var eventsViewModel: EventViewModel? = null

    private var userRepository: UserRepository? = null
    /**
     * ID of a live event whose video URL was empty when tapped; it waits here until the next
     * successful events result arrives.
     */
    private var pendingItemId: String? = null
    private var itemListener: ItemActionListener? = null

    /**
     * Starts as a fresh instance; onCreate swaps it for the restored child fragment when one
     * exists, so share dialogs go through the attached instance.
     */
    private var newsListFragment = NewsShareFragment.newInstance()

    /**
     * Gives the checked button the selected text style and every other radio button the unselected
     * one; children that are not radio buttons are skipped.
     */
    private fun updateFilterButtons(filterGroup: RadioGroup) {
        filterGroup.children.mapNotNull { it as? RadioButton }.forEach { button ->
            val style = when (button.id == filterGroup.checkedRadioButtonId) {
                true -> R.style.App_Events_Button_EventFilter_Selected
                false -> R.style.App_Events_Button_EventFilter_Unselected
            }
            button.setTextAppearance(style)
        }
    }

    /**
     * The two locals are captured by the observer lambda and outlive single emissions. Each news
     * or events result updates one of them and then rebuilds the whole list from both.
     */
    private fun observeResults() {
        var newsItems: List<FeedItem>? = null
        var activeEvent: EventListItem? = null

        observeFeed().observe(viewLifecycleOwner, Observer { result ->
            var liveEventVideo = false
            when (result) {
                is NewsFeedData -> {
                    // Unwrap the result
                    when (val feedResult = result.newsItems) {
                        is SuccessResult -> {
                            // Kept for later events emissions, which reuse this list instead of
                            // waiting for the news feed again.
                            newsItems = feedResult.data
                        }
                        is ErrorResult -> {
                            val error = feedResult.throwable
                            val errorCode = feedResult.errorResponseCode
                            val errorMessage = feedResult.message
                            // Handle errors
                            when {
                                error is ConnectionException -> {
                                    showConnectionError()
                                }
                                error is HttpException -> {
                                    showGenericError()
                                }
                                error == null || errorCode != HttpURLConnection.HTTP_OK || errorMessage == null -> {
                                    showGenericError()
                                }
                                else -> {
                                    showMessageDialog(errorMessage)
                                }
                            }
                            // Loading and refresh indicators are cleared here too, because a
                            // failed feed never reaches the bind step below.
                            loadingView?.fadeOut()
                            swipeRefresh?.isRefreshing = false
                        }
                        else -> {
                        }
                    }
                }
                is EventItemsData -> {
                    // Unwrap the result
                    val feedResult = result.eventItems
                    if (feedResult is SuccessResult) {
                        // The ticket action appears only after events load and the view model
                        // reports tickets; onViewCreated hides it until then.
                        headerView?.setTertiaryActionItemVisible(eventsViewModel?.isTicketAvailable() ?: false)
                        // Only the first active event is used; when no event is active this stays
                        // null and a placeholder takes the head slot.
                        activeEvent = eventsViewModel?.filterActiveEvents(feedResult.data)?.firstOrNull()
                        liveEventVideo = true
                    }
                }
                else -> {
                }
            }

            // Add live event video post to the head of the list
            val children = newsItems?.toMutableList()
            val eventItem = activeEvent
            // Nothing is bound until the news feed has succeeded at least once. An events result
            // that arrives first is only stored and shows up with the first news result.
            if (children != null) {
                // The head slot always holds a FeedEvent. Example: 10 news items and no active
                // event give 11 items, a placeholder at index 0.
                val headItem: FeedEvent = eventItem?.let { viewModel?.mapEvent(it) } ?: FeedItem.PlaceholderEvent()
                children.add(0, headItem)
                // Fire feed updates for adapter
                loadingView?.fadeOut()
                swipeRefresh?.isRefreshing = false
                bindItems(children)

                if (liveEventVideo) {
                    // The pending ID is cleared whether or not it matched the head item. A match
                    // whose video URL is still empty shows the invalid-video message instead of
                    // trying again.
                    pendingItemId?.let { itemId ->
                        if (itemId == headItem.id && !openEventVideo(headItem)) {
                            showInvalidVideoUrl()
                        }
                        pendingItemId = null
                    }
                }
            }
        })

        // Observe profile updates
        profileViewModel?.getProfileUpdateState()?.observe(viewLifecycleOwner, EventObserver { result ->
            when (result) {
                is SuccessResult -> {
                    // A saved profile triggers an events reload, which passes through the feed
                    // observer above.
                    eventsViewModel?.fetchEvents()
                }
                is ErrorResult -> {
                    val errorCode = result.errorResponseCode
                    val errorMessage = result.message
                    // Handle errors
                    when {
                        // A server message is shown only with code 200 and a non-empty text; all
                        // other failures get the generic toast.
                        errorCode == HttpURLConnection.HTTP_OK && !errorMessage.isNullOrEmpty() -> {
                            showMessageDialog(errorMessage)
                        }
                        else -> {
                            showGenericError()
                        }
                    }
                }
                else -> {
                }
            }
        })

    }

    /**
     * Builds a new mediator on each call, which re-emits the latest value of whichever source
     * changed. Null values are ignored. If either view model is missing, no source is added and
     * the mediator never emits.
     */
    private fun observeFeed(): MediatorLiveData<NewsResult>  {
        return MediatorLiveData<NewsResult>().apply {
            val newsFeed = viewModel
            val eventsFeed = eventsViewModel
            if (newsFeed != null && eventsFeed != null) {
                addSource(newsFeed.feed) { feed ->
                    feed?.also {
                        value = NewsFeedData(it)
                    }
                }
                addSource(eventsFeed.observeEvents()) {events ->
                    events?.also {
                        value = EventItemsData(it)
                    }
                }
            }
        }
    }
    private fun showInvalidVideoUrl() {
        // A blank configured message falls back to the generic error toast.
        val message = ConfigReader.getErrorMessage("invalidYouTubeUrl")
        when {
            message.isNotEmpty() -> {
                showMessageDialog(message)
            }
            else -> {
                showGenericError()
            }
        }
    }

    /**
     * Restores the thumbnail and hides the player saved by onVideoPlay, then drops both
     * references. Later calls only stop playback, which is safe on every scroll event.
     */
    private fun stopVideo() {
        stopPlayback()
        thumbnailView?.isVisible = true
        thumbnailView = null
        playerView?.isVisible = false
        playerView = null
    }

    /**
     * Returns true whenever the event has a non-empty video URL; the activity starts only while a
     * context is attached. False tells the caller to reload events and retry.
     */
    private fun openEventVideo(eventItem: FeedEvent): Boolean {
        if (eventItem.videoUrl.isNotEmpty()) {
            context?.let {
                it.startActivity(EventWebVideoActivity.createIntent(it, eventItem.videoUrl))
            }
            return true
        }

        return false
    }

    private fun createHeaderAttributes(context: Context): HeaderView.Attributes {
        // All three header icons use the same red tint; the ticket item is hidden later until
        // events report tickets.
        val red = ContextCompat.getColor(context, com.dorvofen.mapping.manager.R.color.red)
        val shareItem = HeaderView.ActionItem(HeaderView.Icon(R.drawable.ic_share, red))
        val contributeItem = HeaderView.ActionItem(HeaderView.Icon(R.drawable.ic_contribute, red))
        val ticketItem = HeaderView.ActionItem(HeaderView.Icon(R.drawable.ic_ticket, red))
        return HeaderView.Attributes(
            primaryActionItem = shareItem,
            secondaryActionItem = contributeItem,
            tertiaryActionItem = ticketItem
        )
    }

    /**
     * Marks items whose IDs are in likedIds as flagged before binding. Items not in the set keep
     * whatever flag they already had.
     */
    private fun bindItems(items: List<FeedItem>) {
        // Update the items for things like likes
        items.forEach { item ->
            if (likedIds.contains(item.id)) {
                item.isFlagged = true
            }
        }
        adapter?.setItems(items)
    }

    private fun showConnectionError() {
        context?.let {
            ErrorToast.createErrorToast(it, layoutInflater, it.getString(R.string.general_connection_error)).show()
        }
    }

    // Sends the current user profile to the server
    private fun saveProfile() {
        // Sends the locally stored profile fields; the outcome arrives through the profile update
        // observer in observeResults.
        userRepository?.userProfile?.let { profile ->
            profileViewModel?.updateProfile(profile.firstName, profile.lastName, profile.address, profile.zipCode, profile.emailAddress)
        }
    }

    private fun showGenericError() {
        context?.also {
            ErrorToast.createGenericErrorToast(it, layoutInflater).show()
        }
    }

    private fun showMessageDialog(message: String) {
        // The message is logged even when no context is attached and no toast can be shown.
        Logger.log(message)
        context?.also {
            ErrorToast.createErrorToast(it, layoutInflater, message).show()
        }
    }

    /**
     * Drops the activity-scoped view models, repository and parent listener; every later use goes
     * through null-safe calls and does nothing.
     */
    override fun onDetach() {
        super.onDetach()
        viewModel = null
        profileViewModel = null
        eventsViewModel = null
        userRepository = null
        itemListener = null
    }

    override fun onPause() {
        super.onPause()
        // Likes changed, so sync the profile
        if (likesChanged) {
            saveProfile()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The view models are scoped to the activity, so other fragments of the same activity
        // share their data and it survives fragment recreation. Each one fetches only when it
        // holds no value or its last value was an error.
        activity?.let { activity ->
            // Attach our view models
            viewModel = ViewModelProvider(activity, NewsViewModel.NewsViewModelFactory(activity.application))
                .get(NewsViewModel::class.java).also { viewModel ->
                    val current = viewModel.feed.value
                    if (current == null || current is ErrorResult) {
                        // We need to populate data
                        viewModel.fetchNewsFeed()
                    }
                }

            eventsViewModel = ViewModelProvider(activity, EventViewModel.EventViewModelFactory(activity.application))
                .get(EventViewModel::class.java).also { viewModel ->
                    val current = viewModel.observeEvents().value
                    if (current == null || current is ErrorResult) {
                        viewModel.fetchEvents()
                    }
                }

            // Attach the profile view model
            profileViewModel = ViewModelProvider(activity, ProfileViewModel.ProfileViewModelFactory(activity.application))
                .get(ProfileViewModel::class.java)

            // Resolves the parent that handles taps on non-live events; it may be null, and then
            // those taps are ignored.
            itemListener = getParentAs(ItemActionListener::class.java)
        }

        // Get the user repository
        userRepository = UserRepository.getInstance(context)
        // Restore liked items
        userRepository?.likes?.forEach { entry ->
            val id = entry.key
            when (entry.value) {
                "liked" -> {
                    likedIds.add(id)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attach the news list fragment, or take the one restored with the child fragment state
        val restored = childFragmentManager.findFragmentByTag(NewsShareFragment.TAG) as? NewsShareFragment
        if (restored != null) {
            newsListFragment = restored
            return
        }
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(newsListFragment, NewsShareFragment.TAG)
        transaction.commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        headerView = view.findViewById<HeaderView>(R.id.header)?.apply {
            setAttributes(createHeaderAttributes(context))
            setOnPrimaryActionItemClickListener(object : HeaderView.PrimaryActionItemClickListener {
                override fun onClick() {
                    this@NewsFragment.context?.let { nonNullContext ->
                        this@NewsFragment.startActivity(ShareActivity.createIntent(nonNullContext))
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
                    context?.let {
                        it.startActivity(EventTicketsActivity.createIntent(null, it))
                    }
                }
            })
            // Hidden until a successful events result shows that tickets are available.
            setTertiaryActionItemVisible(false)
            // The personalised title needs a non-empty first name; otherwise the layout's own
            // title is kept.
            userRepository?.userProfile?.let { userProfile ->
                if (userProfile.firstName.isNotEmpty()) {
                    setTitle(getString(R.string.header_news, userProfile.firstName))
                }
            }
        }

        view.findViewById<RadioGroup>(R.id.rg_filters)?.let { filterGroup ->
            filterGroup.setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb_filter_news -> {
                        viewModel?.setFilters(setOf(FeedKind.News))
                        fab?.isVisible = false
                    }
                    R.id.rb_filter_social -> {
                        viewModel?.setFilters(setOf(FeedKind.Social))
                        fab?.let {
                            it.isVisible = recyclerView?.canScrollVertically(1) ?: false
                        }
                    }
                }
                updateFilterButtons(filterGroup)
            }
            // Checking the default button fires the listener above, so the news filter and button
            // styles are applied on first display.
            filterGroup.check(R.id.rb_filter_news)
        }

        adapter = NewsAdapter(object : NewsAdapter.Listener {
            override fun onEventClicked(item: FeedEvent) {
                // Live events open their video directly. If the URL is empty, the ID is parked and
                // events are reloaded so the observer can retry with fresh data.
                if (item.isLive) {
                    if (!openEventVideo(item)) {
                        // Reload the events and open the video once the item is back
                        pendingItemId = item.id
                        eventsViewModel?.fetchEvents()
                    }
                } else {
                    itemListener?.onItemAction(item)
                }
            }

            override fun onVideoPlay(videoItem: FeedItem.MediaItem, playerView: PlayerView, thumbnail: View) {
                // Saves the thumbnail and player so stopVideo can undo this swap when the list
                // scrolls.
                thumbnailView = thumbnail
                this@NewsFragment.playerView = playerView
                thumbnail.visibility = View.INVISIBLE
                playerView.visibility = View.VISIBLE
                playVideo(playerView, videoItem.url)
            }

            override fun onItemClicked(item: FeedItem) {
                // Articles and media items open the detail screen, social and named posts open
                // their link, and other item types do nothing.
                if (item is FeedItem.Article || item is FeedItem.MediaItem) {
                    context?.let {
                        it.startActivity(NewsDetailActivity.createIntent(it, item))
                    }
                } else if (item is FeedItem.SocialPost || item is FeedItem.NamedPost) {
                    context?.launchUrl(item.link)
                }
            }

            override fun onLikeToggled(item: FeedItem) {
                // Uses the item's current flag as the new like state, keeps likedIds in step for
                // later rebinds and stores the state in the repository.
                likesChanged = true
                if (item.isFlagged) {
                    likedIds.add(item.id)
                } else {
                    likedIds.remove(item.id)
                }
                userRepository?.setLiked(item.id, item.isFlagged)
            }

            override fun onShareClicked(item: FeedItem) {
                newsListFragment.showShareDialog(item)
            }
        })

        val constraintLayout = view.findViewById<ConstraintLayout>(R.id.constraint)
        recyclerView = view.findViewById(R.id.rv_news_feed)
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.news_feed_spacing)))

        fab = view.findViewById(R.id.fab)
        fab?.setOnClickListener {
            val current = viewModel?.feed?.value
            // The bound list has an extra head item, so the feed size is the index of the last
            // row. Example: 10 feed items bind 11 rows, and position 10 is the last one.
            val position = if (current is SuccessResult) current.data.size else 0
            recyclerView?.smoothScrollToPosition(position)
        }

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any scroll stops inline playback and restores the thumbnail.
                stopVideo()
                val filters = viewModel?.filters?.value
                // Under the social filter, the button's visibility change is animated on the
                // constraint layout with the feed list excluded, so only the button moves.
                if (filters != null && filters.contains(FeedKind.Social)) {
                    val transition = AutoTransition()
                    transition.excludeChildren(R.id.rv_news_feed, true)
                    TransitionManager.beginDelayedTransition(constraintLayout, transition)
                    fab?.isVisible = recyclerView.canScrollVertically(1)
                }
            }
        })

        loadingView = view.findViewById(R.id.loading_spinner)
        // Stays visible until the first bind or the first news error fades it out.
        loadingView?.isVisible = true

        // Called only after the header, loading view and list exist, because the observer updates
        // all of them.
        observeResults()
        AnalyticsTracker.trackScreen(AnalyticsScreen.News)

        swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)?.apply {
            setColorSchemeResources(R.color.colorPrimary, R.color.blue)
            setOnRefreshListener {
                // Refresh reloads only the news feed; the observer clears the refreshing state on
                // bind or error.
                isRefreshing = true
                viewModel?.fetchNewsFeed()
            }
        }
    }

    /**
     * Implemented by the parent found in onAttach; it receives taps on event items that are not
     * live.
     */
    interface ItemActionListener {
        fun onItemAction(item: FeedItem)
    }

    companion object {
        /**
         * Creates a new instance of this fragment.
         */
        fun createInstance(): NewsFragment {
            return NewsFragment()
        }
    }
}
