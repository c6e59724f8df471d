/*
 * Loads news feed items from one of two sources, keeps the full unfiltered list in feedItems, and
 * publishes a filtered view of it through the feed LiveData. fetchNewsFeed first checks
 * connectivity, then a config flag picks either an RxJava request through newsApi.getFeed() or a
 * coroutine request through callNewsApi. Both successful paths store the items in feedItems and
 * then call buildFeedResult, which applies the current filterSelection. setFilters re-runs that
 * same filter on the stored list without fetching again, so calling it before any fetch publishes
 * Success with an empty list.
 */
package com.alsania.android.presentation.feature.news

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.network.ConnectionException
import app.event.EventListItem
import app.event.FeedItem
import app.event.NewsItemMapper
import app.event.Result
import app.data.ConfigReader
import app.ui.util.NetworkUtils
import com.alsania.android.data.ApiService
import com.alsania.android.data.NewsFeedRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class NewsViewModel constructor(
    application: Application,
    private val newsApi: NewsFeedRepository,
    private val apiRepository: ApiService
) : AndroidViewModel(application) {

    /**
     * Holds the latest Loading, Success or Error state; callers see it only through the read-only
     * feed property.
     */
    private val feedResult = MutableLiveData<Result<List<FeedItem>>>()
    /**
     * Collects the subscriptions from the Rx path so onCleared can dispose any that are still
     * pending.
     */
    private val disposables = CompositeDisposable()
    /**
     * The last successful unfiltered list; it starts empty, so buildFeedResult before a fetch
     * yields Success(empty).
     */
    private var feedItems: List<FeedItem> = listOf()
    /**
     * Stays null until setFilters runs; buildFeedResult treats null as an empty set.
     */
    private val filterSelection =  MutableLiveData<Set<FeedItem.FeedKind>>()

    val feed: LiveData<Result<List<FeedItem>>>
        get() = feedResult

    val filters: LiveData<Set<FeedItem.FeedKind>>
        get() = filterSelection

    /**
     * An empty filter set means no filtering. With filters {News}, Article and MediaItem are kept
     * and SocialPost and NamedPost are dropped; with {News, Social}, all four are kept. Any other
     * item kind is dropped whenever a filter is set. The result is always Success.
     */
    private fun buildFeedResult(): Result<List<FeedItem>> {
        val currentFilters = filterSelection.value ?: setOf<FeedItem.FeedKind>()
        val filteredFeed = if (currentFilters.isEmpty() || feedItems.isEmpty()) {
            feedItems
        } else {
            feedItems.filter {
                when (it) {
                    is FeedItem.Article,
                    is FeedItem.MediaItem -> currentFilters.contains(FeedItem.FeedKind.News)
                    is FeedItem.SocialPost,
                    is FeedItem.NamedPost -> currentFilters.contains(FeedItem.FeedKind.Social)
                    else -> false
                }
            }
        }
        return Result.Success(filteredFeed)
    }

    @SuppressLint("DefaultLocale")
    fun mapEvent(event: EventListItem): FeedItem.FeedEvent {
        // Unknown categories get an empty type name. The lint suppression covers toUpperCase,
        // which uses the default locale.
        val typeName = if(event.category is EventListItem.EventCategory.Unknown) "" else event.typeName.toUpperCase()
        val nid = event.uuid
        val title = event.label
        val date = event.startDate
        val time = event.startTime
        val status = event.status
        val canCheckIn = event.canCheckIn()
        val isAvailable = event.videoAvailable
        // The URL is empty unless the video is playable, and also empty when video is null.
        val url = if (event.isVideoPlayable) {
            event.video?.url.orEmpty()
        } else {
            ""
        }
        return FeedItem.FeedEvent(nid, typeName, title, date, time, status,
            canCheckIn, isAvailable, url
        )
    }

    /**
     * Any Exception becomes Result.Error. On success it replaces feedItems but returns the
     * unfiltered list, so the caller must filter it again.
     */
    suspend fun callNewsApi(): Result<List<FeedItem>> {
        return withContext(Dispatchers.Default) { // Dispatchers.Default : A coroutine dispatcher that is confined to the shared pool of background threads.
            try {
                val response = apiRepository.getNewsFeed()
                feedItems = NewsItemMapper.toNewsItemsFromJson(response)
                Result.Success(feedItems)
            } catch (exception: java.lang.Exception) {
                Result.Error(exception)
            }
        }
    }

    /**
     * Uses value rather than postValue, so it must be called on the main thread.
     */
    fun setFilters(filters: Set<FeedItem.FeedKind>) {
        filterSelection.value = filters
        feedResult.value = buildFeedResult()
    }


    /**
     * Disposing stops Rx callbacks from running after the view model is cleared; the coroutine
     * path is cancelled with viewModelScope.
     */
    override fun onCleared() {
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
        feedResult.postValue(null)
    }

    fun fetchNewsFeed() {
        // When offline it posts a ConnectionException error, sends no request and posts no Loading
        // state.
        if (!NetworkUtils.isNetworkConnected(getApplication())) {
            feedResult.postValue(Result.Error(ConnectionException()))
            return
        }

        when  {
            ConfigReader.isFlagEnabled("newsFeedXml") -> {
                disposables.add(newsApi
                    .getFeed()
                    .doOnSubscribe {
                        // Loading is posted when the subscription starts, before the request runs
                        // on the io scheduler.
                        feedResult.postValue(Result.Loading())
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            // This runs on the main thread because of observeOn, so setting value
                            // directly is allowed.
                            feedItems = NewsItemMapper.toNewsItems(it)
                            feedResult.value = buildFeedResult()
                        },
                        {
                            // HTTP failures carry their status code; for example, a 404 response
                            // gives Error(it, 404).
                            if (it is HttpException) {
                                feedResult.postValue(Result.Error(it, it.code()))
                            } else {
                                feedResult.postValue(Result.Error(it))
                            }
                        }
                    ))
            }

            else -> {
                // Setting value directly means this branch must be entered on the main thread; the
                // launched coroutine resumes there too.
                feedResult.value = Result.Loading()
                viewModelScope.launch {
                    val result = callNewsApi()
                    // The filter is applied here, on the main thread, where it is set.
                    feedResult.value = if (result is Result.Success) buildFeedResult() else result
                }
            }
        }
    }

    /**
     * Ignores modelClass and always builds a NewsViewModel, cast unchecked to T.
     */
    class NewsViewModelFactory(
        private val application: Application
    ) : ViewModelProvider.AndroidViewModelFactory(application) {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NewsViewModel(
                application,
                NewsFeedRepository.getRepository(application),
                ApiService.getInstance(application)
            ) as T
        }
    }
}
