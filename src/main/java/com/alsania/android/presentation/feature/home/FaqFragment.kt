/*
 * Sets up the header of the screen inflated from fragment_faq, with a back icon and share and
 * contribute action items tinted with R.color.red. onViewCreated applies the attributes built by
 * buildHeaderConfig and wires the click handlers. Back goes to the activity's back handling, share
 * starts ShareActivity, and contribute opens the donate URL from UrlProvider.
 */
package com.alsania.android.presentation.feature.home

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.data.UrlProvider
import app.extensions.launchUrl
import com.alsania.android.presentation.core.widget.HeaderView
import com.alsania.android.presentation.feature.share.ShareActivity
import com.dravovo.americafirst.R

/**
 * Passing the layout id to the Fragment constructor lets Fragment inflate it, so no onCreateView
 * is needed.
 */
class FaqFragment : Fragment(R.layout.fragment_faq) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the layout has no header, none of the handlers below are attached.
        view.findViewById<HeaderView>(R.id.header)?.apply {
            setAttributes(buildHeaderConfig(requireContext()))

            setOnIconClickListener(object : HeaderView.IconClickListener {
                override fun onClick() {
                    activity?.onBackPressed()
                }
            })

            // Share fills the primary slot and contribute the secondary, matching the order in
            // buildHeaderConfig.
            setOnPrimaryActionItemClickListener(ShareClickListener(this, this@FaqFragment))
            setOnSecondaryActionItemClickListener(ContributeClickListener(this))
        }
    }

    private fun buildHeaderConfig(context: Context): HeaderView.Attributes {
        val color = ContextCompat.getColor(context, R.color.red)
        val shareItem = HeaderView.ActionItem(HeaderView.Icon(R.drawable.ic_share, color))
        val contributeItem = HeaderView.ActionItem(HeaderView.Icon(R.drawable.ic_contribute, color))
        return HeaderView.Attributes(
            primaryActionItem = shareItem,
            secondaryActionItem = contributeItem
        )
    }

    class ShareClickListener(
        private val headerView: HeaderView,
        private val fragment: FaqFragment
    ) : HeaderView.PrimaryActionItemClickListener {
        override fun onClick() {
            // The header's context builds the intent, while the fragment starts the activity.
            fragment.startActivity(ShareActivity.createIntent(headerView.context))
        }
    }

    class ContributeClickListener(private val headerView: HeaderView) : HeaderView.SecondaryActionItemClickListener {
        override fun onClick() {
            // Nothing is launched when the header has no context.
            headerView.context?.launchUrl(UrlProvider.getDonateUrl())
        }
    }
}
