/*
 * Binds one banner row with an image and a labelled button, and hands the banner data to a
 * callback when the button is tapped. The item is its own click listener, attaching itself on bind
 * and detaching on unbind.
 */
package com.alsania.android.presentation.feature.events.eventcard

import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.alsania.android.presentation.core.widget.flexadapter.FlexItem
import com.alsania.android.presentation.core.widget.flexadapter.FlexViewHolder
import com.alsania.android.presentation.feature.events.EventsViewModel
import com.dravovo.americafirst.R

class BannerLinkItem(
    private val item: EventsViewModel.EventListItem.BannerLink,
    private val onButtonClick: (EventsViewModel.EventListItem.BannerLink) -> Unit,
) : FlexItem<BannerLinkItem.BannerLinkViewHolder>(BannerLinkItem::class.java.name), View.OnClickListener {
    override val layoutRes = R.layout.item_events_banner_link

    override fun createViewHolder(itemView: View) = BannerLinkViewHolder(itemView)

    /**
     * Removing the listener stops a recycled holder from firing this item's callback once it shows
     * another row.
     */
    override fun unbind(holder: BannerLinkViewHolder) {
        super.unbind(holder)
        holder.button?.setOnClickListener(null)
    }

    override fun bindViewHolder(holder: BannerLinkViewHolder, position: Int) {
        holder.button?.let { button ->
            button.text = item.buttonLabel
            button.setOnClickListener(this)
        }
        holder.imageView?.setImageResource(item.drawableResId)
    }

    /**
     * The tapped view is ignored; the callback always receives the BannerLink this item was built
     * with.
     */
    override fun onClick(view: View?) {
        onButtonClick.invoke(item)
    }

    inner class BannerLinkViewHolder(itemView: View) : FlexViewHolder(itemView) {
        /**
         * Both views are nullable and used with safe calls, so a layout without either id still
         * binds without failing.
         */
        val imageView: ImageView? = itemView.findViewById(R.id.ivImage)
        val button: Button? = itemView.findViewById(R.id.btnButton)
    }
}
