/*
 * Hosts the detail screen for the one feed item carried in its start intent. An Article locks the
 * screen to portrait and gets a NewsDetailFragment with either the WebView layout or the default
 * layout, while a MediaItem gets a NewsVideoFragment. createIntent builds that intent. useWebView
 * defaults to true there, but it is read with a default of false, so an intent without the extra
 * gets the plain layout.
 */
package com.alsania.android.presentation.feature.news

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.event.FeedItem
import com.dravovo.americafirst.R

class NewsDetailActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_news_detail)

    val newsItem: FeedItem? =
        intent?.getParcelableExtra(ARG_NEWS_ITEM)

    newsItem?.let {
      var fragment: Fragment? = null
      if (newsItem is FeedItem.Article) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val useWebView = intent.getBooleanExtra(ARG_USE_WEBVIEW, false)
        fragment = if (useWebView) {
          NewsDetailFragment.newInstance(
              newsItem,
              R.layout.fragment_news_detail_webview
          )
        } else {
          NewsDetailFragment.newInstance(newsItem)
        }
      } else if (newsItem is FeedItem.MediaItem) {
        fragment = NewsVideoFragment.newInstance(
            newsItem)
      }

      // The fragment is added only on first creation. After recreation the FragmentManager
      // restores the earlier one, and adding it again would stack a duplicate.
      if (savedInstanceState == null) fragment?.let {
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, it)
            .commit()
      }
    }
  }

  companion object {
    private const val ARG_NEWS_ITEM = "ARG_NEWS_ITEM"
    private const val ARG_USE_WEBVIEW = "ARG_USE_WEBVIEW"

    fun createIntent(
      context: Context,
      newsItem: FeedItem,
      useWebView: Boolean = true
    ): Intent =
        Intent(context, NewsDetailActivity::class.java).apply {
          putExtra(ARG_NEWS_ITEM, newsItem)
          putExtra(ARG_USE_WEBVIEW, useWebView)
        }
  }
}
