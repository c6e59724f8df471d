/*
 * Shows one feed item's detail: a header with back and donate actions, a share button, and the
 * title, date, body and an optional image. onCreate reads the item and attaches the share child,
 * and onCreateView inflates the layout stored in the arguments. onViewCreated wires the header and
 * share button and, for an Article, hands its fields plus any ImageArticle image URL to
 * bindContent. Other item types leave the content views unfilled.
 */
package com.alsania.android.presentation.feature.news

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import app.data.UrlProvider
import app.event.FeedItem
import app.extensions.launchUrl
import app.ui.util.ImageUrlBuilder
import com.bumptech.glide.Glide
import com.alsania.android.presentation.core.widget.HeaderView
import com.dravovo.americafirst.R

/**
 * Built only through newInstance, which picks the layout. The plain-text or WebView body is chosen
 * by which views that layout holds.
 * The layout id also travels in the arguments, so the FragmentManager can rebuild the fragment
 * through the no-argument constructor after recreation.
 */
class NewsDetailFragment private constructor(
  @LayoutRes contentLayout: Int
) : Fragment(contentLayout) {

  /**
   * The 0 passed to the superclass is never used for inflation, because onCreateView reads the
   * layout from ARG_LAYOUT.
   */
  constructor() : this(0)

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
    inflater.inflate(requireArguments().getInt(ARG_LAYOUT), container, false)

  /**
   * Created with the fragment and added as a view-less child in onCreate, so it can show the share
   * dialog.
   */
  private var shareFragment = NewsShareFragment.newInstance()
  /**
   * Set from the arguments in onCreate. While it is null, onViewCreated binds no content and the
   * share button does nothing.
   */
  private var newsItem: FeedItem? = null

  /**
   * Binds whichever body view the layout holds, and both run if a layout holds both. A TextView
   * gets the rendered HTML with clickable links. A WebView gets the body spliced into an HTML
   * template, loaded with the asset folder as its base so that relative references resolve against
   * the app's assets.
   */
  @SuppressLint("SetJavaScriptEnabled")
  private fun bindContent(
    rootView: View,
    title: Spanned,
    date: String,
    body: String,
    videoImageUrl: String?
  ) {
    val titleView: TextView = rootView.findViewById(R.id.tv_title)
    val dateView: TextView = rootView.findViewById(R.id.tv_date)

    val bodyView: TextView? = rootView.findViewById(R.id.tv_body)
    val webView: WebView? = rootView.findViewById(R.id.web_view)
    val imageView: ImageView = rootView.findViewById(R.id.iv_image)

    titleView.text = title
    dateView.text = date

    bodyView?.let {
      val text = HtmlCompat.fromHtml(body, HtmlCompat.FROM_HTML_MODE_LEGACY)
      it.text = text
      it.movementMethod = LinkMovementMethod()
    }

    webView?.let {
      val settings = it.settings
      settings.javaScriptEnabled = true
      // Returning true only for ACTION_MOVE consumes drags so the WebView does not scroll. Taps
      // and other events pass through.
      it.setOnTouchListener { _, event ->
        // disable scroll on touch
        (event.action == MotionEvent.ACTION_MOVE)
      }
      val template = getString(R.string.news_detail_html_template)
      val html = template.replace(getString(R.string.news_detail_html_template_text), body)
      it.loadDataWithBaseURL("file:///android_asset/", html, "text/html", null, null)
    }

    val imageUrl = videoImageUrl?.let {
      // The width is the screen width minus padding on both sides. For example, a 1080 px screen
      // with 16 px padding requests an image 1048 px wide.
      val width = ImageUrlBuilder.screenWidth - resources.getDimensionPixelSize(R.dimen.default_padding) * 2
      ImageUrlBuilder.buildImageUrl(it, width, 0)
    }

    // A null or empty URL hides the image view instead of showing a placeholder.
    if (!imageUrl.isNullOrEmpty()) {
      Glide.with(imageView.context)
          .load(imageUrl)
          .placeholder(R.drawable.img_placeholder_landscape)
          .into(imageView)
    } else {
      imageView.visibility = View.GONE
    }
  }

  private fun buildAttributes(context: Context): HeaderView.Attributes {
    val iconCreator = { icon: Int ->
      val color = ContextCompat.getColor(context, R.color.red)
      HeaderView.Icon(icon, color)
    }

    val primaryItem = HeaderView.ActionItem(iconCreator(R.drawable.ic_contribute))

    return HeaderView.Attributes(primaryActionItem = primaryItem)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }


  override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
    super.onViewCreated(rootView, savedInstanceState)
    val header: HeaderView? = rootView.findViewById(R.id.header)
    val ctx: Context? = context
    // The back and donate actions are wired only when both a context and a header view exist. If
    // either is missing, the header gets no actions.
    ctx?.let {
      header?.let {
        header.setAttributes(buildAttributes(ctx))
        header.setOnIconClickListener(object : HeaderView.IconClickListener {
          override fun onClick() {
            activity?.onBackPressed()
          }

        })
        header.setOnPrimaryActionItemClickListener(object :
            HeaderView.PrimaryActionItemClickListener {
          override fun onClick() {
            header.context?.let {
              it.launchUrl(UrlProvider.getDonateUrl())
            }
          }
        })
      }
    }

    // Sharing goes through the child fragment attached in onCreate.
    rootView.findViewById<View>(R.id.fab_share)?.setOnClickListener {
      newsItem?.let {
        shareFragment.showShareDialog(it)
      }
    }

    var videoImageUrl: String? = null

    // Only ImageArticle supplies an image URL. Every other item passes null, so bindContent hides
    // the image view.
    when (val item = newsItem) {
      is FeedItem.ImageArticle -> {
        videoImageUrl = item.imageUrl
      }
      else -> {
      }
    }
    if (newsItem is FeedItem.Article) {
      val article: FeedItem.Article = newsItem as FeedItem.Article
      val title = HtmlCompat.fromHtml(article.title, HtmlCompat.FROM_HTML_MODE_LEGACY)
      bindContent(
          rootView,
          title,
          article.date,
          article.body,
          videoImageUrl
      )
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Runs before onViewCreated, so the share child exists before the share button can be
    // tapped. A share child restored with the child fragment state is used instead of a new one.
    val restored = childFragmentManager.findFragmentByTag(NewsShareFragment.TAG) as? NewsShareFragment
    if (restored != null) {
      shareFragment = restored
    } else {
      childFragmentManager.beginTransaction()
          .add(shareFragment, NewsShareFragment.TAG)
          .commit()
    }

    val args = arguments
    args?.let {
      newsItem = it.getParcelable(
          ARG_NEWS_ITEM
      )
    }
  }

  companion object {
    private const val ARG_NEWS_ITEM = "ARG_NEWS_ITEM"
    private const val ARG_LAYOUT = "ARG_LAYOUT"

    fun newInstance(
      newsItem: FeedItem,
      newsDetailResId: Int = R.layout.fragment_news_detail
    ): NewsDetailFragment {
      val fragment = NewsDetailFragment(newsDetailResId)
      val args = Bundle().apply {
        putParcelable(ARG_NEWS_ITEM, newsItem)
        putInt(ARG_LAYOUT, newsDetailResId)
      }
      fragment.arguments = args
      return fragment
    }
  }
}
