/*
 * Shares a feed item to Facebook, Twitter or the system share sheet and credits points once a
 * share is known to have happened. showShareDialog opens NewsShareDialogFragment as a child, and
 * that dialog calls back into onShareFacebook, onShareTwitter or onShareMore. A Facebook share is
 * confirmed through the ShareDialog callback. A Twitter share is confirmed through
 * onActivityResult with request code 10001, or through pendingAction replayed in onResume when no
 * result can come back. Each confirmation ends in shareWith, which has the activity-scoped
 * ProfileViewModel attribute points and observes the points state until a Success or Error
 * arrives.
 */
package com.alsania.android.presentation.feature.news

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import app.event.FeedItem
import app.event.PointsBalance
import app.event.Result
import app.data.ConfigReader
import app.event2.Event
import app.event2.EventObserver
import app.extensions.shareText
import app.feature.pastevents.ProfileViewModel
import app.ui.util.ErrorToast
import app.ui.util.ShareIntents
import com.alsania.android.data.model.AttributionAction
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.dravovo.americafirst.R
import timber.log.Timber

class NewsShareFragment : Fragment(), NewsShareDialogFragment.Listener {

    companion object {

        val TAG: String = NewsShareFragment::class.java.simpleName

        fun newInstance(): NewsShareFragment {
            return NewsShareFragment()
        }
    }

    /**
     * Must be fed every onActivityResult, or the ShareDialog callback below never fires.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()
    private var profileViewModel: ProfileViewModel? = null
    private var shareDialog: ShareDialog? = null

    /**
     * Set only when the Twitter intent is started without a result; onResume consumes it once, so
     * points are credited on return with no result to confirm the share.
     */
    private var pendingAction: AttributionAction? = null

    // --------- XXLIFECYCLE --------------------------------------------

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDetach() {
        // After detach, shareWith does nothing, because every view model call goes through ?.
        profileViewModel = null
        super.onDetach()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Override the Fragment.onAttach method.
        activity?.let { fragmentActivity ->
            val application = fragmentActivity.application
            // Scoped to the activity, so this fragment shares the ProfileViewModel instance with
            // others in the same activity; if activity is null here, the field stays null.
            profileViewModel = ViewModelProviders.of(
                fragmentActivity,
                ProfileViewModel.ProfileViewModelFactory(
                    application
                )
            ).get(ProfileViewModel::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built with this fragment, so Facebook results arrive in this fragment's
        // onActivityResult. A cancel is ignored, an error logs and shows the toast, and points are
        // credited only for a non-null result.
        shareDialog = ShareDialog(this)
        shareDialog?.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {

            override fun onCancel() {
            }

            override fun onError(error: FacebookException) {
                Timber.e(error, "Error sharing to Facebook")
                showNoShareDialog()
            }

            override fun onSuccess(result: Sharer.Result?) {
                if (result != null) {
                    shareWith(AttributionAction.SHARE_FACEBOOK)
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        // 10001 matches the request code used in shareTwitter, and only RESULT_OK credits the
        // Twitter share.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            shareWith(AttributionAction.SHARE_TWITTER)
        }
    }

    override fun onResume() {
        super.onResume()

        // Example: shareTwitter starts a non-SEND intent and sets SHARE_TWITTER; on return,
        // shareWith runs once and the field is cleared, so later resumes credit nothing.
        pendingAction?.let { action ->
            shareWith(action)
            pendingAction = null
        }
    }

    private fun shareWith(action: AttributionAction) {
        // Every call adds a new observer, and each observer removes itself after its first Success
        // or Error.
        profileViewModel?.attributePoints(action)

        val observer = createResultObserver()
        profileViewModel?.getPointsState()?.observe(this, observer)
    }

    private fun createResultObserver(): EventObserver<Result<PointsBalance>> {
        // The lambda needs a reference to its own observer so it can unregister itself; lateinit
        // lets it capture the variable before it is assigned.
        lateinit var self: EventObserver<Result<PointsBalance>>
        self = EventObserver { event ->
            val observer: EventObserver<Result<PointsBalance>>?
            val liveData: LiveData<Event<Result<PointsBalance>>?>?
            when (event) {
                //--TODO SHOW ERROR IF NEEDED
                is Result.Success -> {
                    // The observer removed is this observer itself.
                    observer = self
                    liveData = profileViewModel?.getPointsState()
                }
                is Result.Error -> {
                    val exception = event.throwable
                    val responseCode = event.errorResponseCode
                    val resultErrorMsg = event.message

                    // Logging precedence: a 200 code with a non-empty message logs the message,
                    // any other code logs the code, and only a null code falls back to the
                    // throwable; e.g. code 500 with message "x" logs "bad response: 500".
                    if (responseCode != null && responseCode == 200
                        && resultErrorMsg != null && resultErrorMsg.isNotEmpty()) {
                        Timber.w("error: $resultErrorMsg")
                    } else if (responseCode != null) {
                        Timber.w("bad response: $responseCode")
                    } else if (exception != null) {
                        Timber.e(exception)
                    }
                    observer = self
                    liveData = profileViewModel?.getPointsState()
                }

                else -> {
                    // Any other Result value leaves the observer registered for the next emission.
                    observer = null
                    liveData = null
                }
            }

            // Removal is shared by the two terminal branches, which both set observer to self.
            observer?.let { eventObserver ->
                liveData?.removeObserver(eventObserver)
            }
        }
        return self
    }

    private fun showNoShareDialog() {
        context?.let { context ->
            ErrorToast.createError404Toast(
                context, layoutInflater
            )
                .show()
        }
    }

    private fun shareMore(title: String, url: String) {
        // A value from ConfigReader overrides the bundled template, and the title and link
        // placeholders, which are themselves resource strings, are replaced by the item's values.
        val message = ConfigReader.getStringOrDefault("shareNewsNative", getString(R.string.share_news_native))
            .replace(getString(R.string.article_title_placeholder), title)
            .replace(getString(R.string.article_link_placeholder), url)
        activity?.shareText(message)
    }

    private fun shareTwitter(link: String) {
        context?.let { context ->
            val message = ConfigReader.getStringOrDefault("shareNewsTwitter", getString(R.string.share_news_twitter))
            val intent = ShareIntents.createShareIntent(context, message, link)
            // Only an ACTION_SEND intent is started for result, so onActivityResult can credit it;
            // any other intent relies on pendingAction instead.
            if (intent.action == Intent.ACTION_SEND) {
                startActivityForResult(intent, 10001)
            } else {
                pendingAction = AttributionAction.SHARE_TWITTER
                startActivity(intent)
            }
        }
    }

    private fun shareFacebook(link: String) {
        // Bails out with the toast before any content is built when the Facebook dialog cannot
        // show link content.
        if (!ShareDialog.canShow(ShareLinkContent::class.java)) {
            showNoShareDialog()
            return
        }

        val uri = Uri.parse(link)
        val builder = ShareLinkContent.Builder()
            .setContentUrl(uri)
        // The link placeholder is removed from the quote because the link already travels as the
        // content URL.
        val quote = "${ConfigReader.getStringOrDefault("shareNewsFbQuote", getString(R.string.share_news_facebook))}"
            .replace(getString(R.string.article_link_placeholder), "")
        builder.setQuote(quote)
        val content = builder.build()
        shareDialog?.show(content)
    }

    fun showShareDialog(item: FeedItem) {
        // Shown in the child fragment manager, which makes this fragment the parent whose Listener
        // implementation the dialog requires when it attaches.
        NewsShareDialogFragment.newInstance(item).show(childFragmentManager, NewsShareDialogFragment.TAG)
    }

    override fun onShareFacebook(newsItem: FeedItem) {
        // All three entry points require a non-empty link; an empty one shows the same toast that
        // failures show.
        if (newsItem.link.isNotEmpty()) {
            shareFacebook(newsItem.link)
        } else {
            showNoShareDialog()
        }
    }

    override fun onShareTwitter(newsItem: FeedItem) {
        if (newsItem.link.isNotEmpty()) {
            shareTwitter(newsItem.link)
        } else {
            showNoShareDialog()
        }
    }

    override fun onShareMore(newsItem: FeedItem) {
        if (newsItem.link.isNotEmpty()) {
            shareMore(newsItem.title, newsItem.link)
        } else {
            showNoShareDialog()
        }
    }
}
