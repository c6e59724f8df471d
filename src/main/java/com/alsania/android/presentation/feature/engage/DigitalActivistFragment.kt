/*
 * Shows a scrolling list of engage items: text steps, labels and video banners, built from string
 * resources and from video URLs read from the engage config. The header's icons go back, share the
 * app or open the donate URL. Tapping a banner hands its player view and thumbnail to
 * `onVideoClick`, which hides the thumbnail and plays the URL through
 * `BasePlayerFragment.playVideo`. Any scroll calls `onListScrolled`, which stops playback and
 * restores the thumbnail. The two nullable view fields are the state these paths share.
 */
package com.alsania.android.presentation.feature.engage

import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.data.UrlProvider
import app.data.ConfigReader
import app.ui.util.ErrorToast
import app.extensions.launchUrl
import app.view.ext.setVisible
import com.alsania.android.presentation.core.widget.HeaderView
import com.alsania.android.presentation.feature.share.ShareActivity
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.button.MaterialButton
import com.dravovo.americafirst.BuildConfig
import com.dravovo.americafirst.R

/**
 * Registers itself as the adapter's `VideoClickListener`, so banner taps come back to
 * `onVideoClick`.
 */
class DigitalActivistFragment : BasePlayerFragment(R.layout.fragment_digital_activist),
    EngageAdapter.VideoClickListener {

    /**
     * Thumbnail hidden for the banner now playing; null when nothing plays. Set only in
     * `onVideoClick` and cleared in `onListScrolled`.
     */
    private var thumbnailView: View? = null
    private var activePlayerView: PlayerView? = null

    /**
     * Read once, when the fragment is constructed. The list may hold fewer entries than the six
     * banners that ask for one.
     */
    private val videoUrls = ConfigReader.getEngageConfig().detailVideos.digitalActivist

    /**
     * Returns "" for an index past the end. For a three-entry list, index 4 gives "", and tapping
     * that banner shows the error toast instead of playing.
     */
    private fun getUrlOrEmpty(index: Int) = if (videoUrls.size > index) {
        videoUrls[index]
    } else {
        ""
    }

    /**
     * Builds the header attributes with the share and contribute action icons.
     */
    private fun getHeaderAttributes(): HeaderView.Attributes {
        // Both action icons are tinted with this one color.
        val color = ResourcesCompat.getColor(resources, com.dorvofen.mapping.manager.R.color.red, null)
        return HeaderView.Attributes(
            primaryActionItem = HeaderView.ActionItem(
                icon = HeaderView.Icon(R.drawable.ic_share, color)
            ),
            secondaryActionItem = HeaderView.ActionItem(
                icon = HeaderView.Icon(R.drawable.ic_contribute, color)
            )
        )
    }

    /**
     * Builds and returns list of activist items with all content.
     */
    private fun buildList(): MutableList<EngageItem> {
        // Banners take config positions 0 to 5 in the order they appear, and each banner is
        // followed by its own steps. The placeholder is always the first item.
        val itemList = mutableListOf(
            EngageItem.Placeholder,
            EngageItem.Banner(R.drawable.thumbnail_lara, getUrlOrEmpty(0)),
            EngageItem.TextItem(getString(R.string.dig_act_step1_title), getString(R.string.dig_act_step1_1_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step2_title), getString(R.string.dig_act_step1_2_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step3_title), getString(R.string.dig_act_step1_3_text)),

            EngageItem.Banner(R.drawable.thumbnail_mercy, getUrlOrEmpty(1), getString(R.string.dig_act_video2_title),
                              caption = getString(R.string.dig_act_video2_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step1_title), getString(R.string.dig_act_step2_1_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step2_title), getString(R.string.dig_act_step2_2_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step3_title), getString(R.string.dig_act_step2_3_text))
        )

        // Build-time flag. When it is false, this section and config position 2 are left out, but
        // the later banners keep their fixed positions 3 to 5.
        if (BuildConfig.SHOW_DIGITAL_ACTIVIST_WTF) {
            itemList.addAll(listOf(
                EngageItem.Banner(R.drawable.thumbnail_kayleigh, getUrlOrEmpty(2),
                                  getString(R.string.dig_act_video3_title),
                                  getString(R.string.dig_act_video3_subtitle),
                                  getString(R.string.dig_act_video3_text)),
                EngageItem.TextItem(getString(R.string.dig_act_step1_title), getString(R.string.dig_act_step3_1_text)),
                EngageItem.TextItem(getString(R.string.dig_act_step2_title), getString(R.string.dig_act_step3_2_text)),
                EngageItem.TextItem(getString(R.string.dig_act_step3_title), getString(R.string.dig_act_step3_3_text)),
                EngageItem.TextItem(getString(R.string.dig_act_step4_title), getString(R.string.dig_act_step3_4_text))
            ))
        }

        // Appended after the optional section, so the on-screen order matches the order of the
        // config positions.
        itemList.addAll(listOf(
            EngageItem.Banner(R.drawable.thumbnail_tim, getUrlOrEmpty(3), getString(R.string.dig_act_video4_title),
                              caption = getString(R.string.dig_act_video4_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step1_title), getString(R.string.dig_act_step4_1_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step2_title), getString(R.string.dig_act_step4_2_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step3_title), getString(R.string.dig_act_step4_3_text)),

            EngageItem.Banner(R.drawable.thumbnail_pence, getUrlOrEmpty(4), getString(R.string.dig_act_video5_title),
                              caption = getString(R.string.dig_act_video5_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step1_title), getString(R.string.dig_act_step5_1_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step2_title), getString(R.string.dig_act_step5_2_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step3_title), getString(R.string.dig_act_step5_3_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step4_title), getString(R.string.dig_act_step5_4_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step5_title), getString(R.string.dig_act_step5_5_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step6_title), getString(R.string.dig_act_step5_6_text)),
            EngageItem.TextItem(getString(R.string.dig_act_step7_title), getString(R.string.dig_act_step5_7_text)),

            EngageItem.Banner(R.drawable.thumbnail_katrina, getUrlOrEmpty(5), getString(R.string.dig_act_video6_title),
                              getString(R.string.dig_act_video6_subtitle)),

            EngageItem.LabelItem(label = null, text = getString(R.string.dig_act_step7_1_text)),
            EngageItem.LabelItem(label = getString(R.string.dig_act_step7_2_lead_text), text = getString(R.string.dig_act_step7_2_text)),
            EngageItem.LabelItem(label = null, text = getString(R.string.dig_act_step7_3_text)),
            EngageItem.LabelItem(label = getString(R.string.dig_act_step7_4_lead_text), text = getString(R.string.dig_act_step7_4_text)),
            EngageItem.LabelItem(label = null, text = getString(R.string.dig_act_step7_5_text)),
            EngageItem.TextItem(getString(R.string.dig_act_whats_next_title), getString(R.string.dig_act_step7_6_text))
            ))

        // The list is mutable because the optional section is added after it is created.
        return itemList
    }

    /**
     * Does nothing while the fragment has no context. This call passes no share option, unlike the
     * header's share action.
     */
    private fun onShareButtonClick() {
        context?.let {
            startActivity(ShareActivity.createIntent(it))
        }
    }

    private fun showErrorToast() {
        context?.let {
            ErrorToast.createError404Toast(it, layoutInflater).show()
        }
    }

    /**
     * Runs on every scroll callback, even when nothing is playing, because the `let` calls skip
     * null views. Playback stops before the views are swapped back. Clearing both fields means a
     * later tap starts from a clean state.
     */
    private fun onListScrolled() {
        stopPlayback()
        thumbnailView?.let { it.setVisible(true) }
        thumbnailView = null
        activePlayerView?.let { it.setVisible(false) }
        activePlayerView = null
    }

    /**
     * Each view lookup uses a safe call, so a layout without that view skips its setup without
     * failing.
     */
    override fun onViewCreated(view: View, state: Bundle?) {
        val headerView = view.findViewById<HeaderView>(R.id.header)
        headerView?.apply {
            setAttributes(getHeaderAttributes())
            setOnIconClickListener { activity?.onBackPressed() }
            setOnPrimaryActionItemClickListener {
                // Shares the app with the `SHARE_APP` option and marks the share as coming from
                // the engage screen.
                startActivity(ShareActivity.createIntent(context, ShareActivity.ShareOption.SHARE_APP, isFromEngage = true))
            }
            // Opens the donate URL only while a context exists.
            setOnSecondaryActionItemClickListener { context?.let { it.launchUrl(UrlProvider.getDonateUrl()) } }
        }

        view.findViewById<RecyclerView>(R.id.rv_list)?.apply {
            // The item list is rebuilt every time the view is created.
            adapter = EngageAdapter(buildList(), this@DigitalActivistFragment)

            // Any scroll movement, in either direction, resets the active video.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    onListScrolled()
                }
            })
        }

        view.findViewById<MaterialButton>(R.id.btn_sign_up)?.apply {
            setOnClickListener { onShareButtonClick() }
        }
    }

    /**
     * Stores the thumbnail and player view only when the URL is non-empty, so a later scroll knows
     * what to restore. An empty URL leaves both fields unchanged.
     */
    override fun onVideoClick(videoItem: EngageItem.Banner, playerView: PlayerView, thumbnail: View) {
        if (videoItem.url.isNotEmpty()) {
            thumbnailView = thumbnail
            activePlayerView = playerView
            // `INVISIBLE` keeps the thumbnail's space in the layout, unlike `GONE`.
            thumbnail.visibility = View.INVISIBLE
            playerView.visibility = View.VISIBLE
            playVideo(playerView, videoItem.url)
        } else {
            showErrorToast()
        }
    }
}
