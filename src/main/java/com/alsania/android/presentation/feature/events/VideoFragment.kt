/*
 * Hosts a WebView that loads a video URL passed in through fragment arguments. newInstance stores
 * the URL in the arguments bundle, and onCreate reads it back. onViewCreated, which runs later,
 * then loads the URL with JavaScript enabled and a client that keeps navigation inside the
 * WebView. When the URL is null or empty, the WebView is left blank.
 */
package com.alsania.android.presentation.feature.events

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.dravovo.americafirst.R

class VideoFragment : Fragment() {

    /**
     * Set in onCreate from the arguments; it stays null when there are no arguments or the key is
     * absent.
     */
    private var videoUrl: String? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!videoUrl.isNullOrEmpty()) {
            view.findViewById<WebView>(R.id.web_view)?.apply {
                // The client returns false for every request, so the WebView loads navigations
                // itself instead of passing them to another app.
                webViewClient = DefaultWebViewClient()
                settings.javaScriptEnabled = true
                loadUrl(videoUrl)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            videoUrl = it.getString(ARG_VIDEO_URL)
        }
    }

    private class DefaultWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return false
        }
    }

    companion object {
        private const val ARG_VIDEO_URL = "ARG_VIDEO_URL"

        /**
         * Because the URL travels in the arguments rather than a constructor parameter, it is
         * still there when the system recreates the fragment.
         */
        fun newInstance(url: String): VideoFragment {
            return VideoFragment().also { videoFragment ->
                val args = Bundle()
                args.putString(ARG_VIDEO_URL, url)
                videoFragment.arguments = args
            }
        }
    }
}
