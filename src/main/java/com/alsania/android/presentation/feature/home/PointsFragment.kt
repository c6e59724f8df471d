/*
 * Sets up the screen inflated from fragment_points, whose header has a back icon and one
 * contribute action tinted with R.color.red, plus a separate button that opens sharing.
 * onViewCreated applies the header attributes from buildHeaderConfig and wires each click. Back
 * goes to the activity's back handling, contribute opens the donate URL from UrlProvider, and the
 * share button starts ShareActivity.
 */
package com.alsania.android.presentation.feature.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.data.UrlProvider
import app.extensions.launchUrl
import com.alsania.android.presentation.core.widget.HeaderView
import com.alsania.android.presentation.feature.share.ShareActivity
import com.dravovo.americafirst.R

class PointsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_points, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the layout has no header, the back and contribute handlers are not attached.
        view.findViewById<HeaderView>(R.id.header)?.apply {
            setAttributes(buildHeaderConfig(requireContext()))
            setOnIconClickListener(object : HeaderView.IconClickListener {
                override fun onClick() {
                    activity?.onBackPressed()
                }
            })
            // Contribute is the only action item here, so it takes the primary slot rather than
            // the secondary one it uses in FaqFragment.
            setOnPrimaryActionItemClickListener(ContributeClickListener(this))
        }

        view.findViewById<Button>(R.id.btn_share_app)?.apply {
            setOnClickListener {
                // The fragment's context is null once detached, so a late tap starts nothing
                // instead of crashing.
                this@PointsFragment.context?.also { nonNullContext ->
                    startActivity(ShareActivity.createIntent(nonNullContext))
                }
            }
        }
    }

    private fun buildHeaderConfig(context: Context): HeaderView.Attributes {
        val color = ContextCompat.getColor(context, R.color.red)
        val contributeItem = HeaderView.ActionItem(HeaderView.Icon(R.drawable.ic_contribute, color))
        return HeaderView.Attributes(
            primaryActionItem = contributeItem
        )
    }

    /**
     * This class implements the primary-slot listener, which is why FaqFragment's secondary-slot
     * ContributeClickListener cannot be reused here.
     */
    class ContributeClickListener(private val headerView: HeaderView) : HeaderView.PrimaryActionItemClickListener {
        override fun onClick() {
            headerView.context?.launchUrl(UrlProvider.getDonateUrl())
        }
    }
}
