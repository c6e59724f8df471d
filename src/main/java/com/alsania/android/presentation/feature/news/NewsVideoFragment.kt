/*
 * Plays one media item by loading its url into a WebView with JavaScript enabled. newInstance
 * stores the item in the arguments. onCreate reads it back, which happens before onViewCreated
 * runs, and onViewCreated then loads the page. Without the item, the web view is left blank.
 */
package com.alsania.android.presentation.feature.news

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import app.event.FeedItem
import com.dravovo.americafirst.R

class NewsVideoFragment : Fragment() {

    companion object {
        fun newInstance(newsVideoItem: FeedItem.MediaItem): NewsVideoFragment {

            val fragment =
                NewsVideoFragment()
            val args = Bundle()
            // The key must match the one read in onCreate.
            args.putParcelable("ARG_NEWS_ITEM", newsVideoItem)
            fragment.arguments = args
            return fragment
        }
    }

    private var newsVideoItem: FeedItem.MediaItem? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_news_video, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // newsVideoItem was set in onCreate; if it is null, or the layout has no web_view, nothing
        // is loaded.
        newsVideoItem?.let { newsVideoItem ->
            view.findViewById<WebView>(R.id.web_view)?.let { webView ->
                webView.settings.javaScriptEnabled = true
                webView.loadUrl(newsVideoItem.url)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments are restored when the fragment is recreated, so the item is read again
        // each time onCreate runs.
        arguments?.getParcelable<FeedItem.MediaItem>("ARG_NEWS_ITEM")?.let {
            newsVideoItem = it
        }
    }
}
