/*
 * Shows a list of EngageItem entries in a RecyclerView, using one of four view holders for each
 * row. getItemViewType maps each item subtype to a layout resource id. onCreateViewHolder inflates
 * that same id and picks the matching holder, so the layout id also serves as the view type.
 * onBindViewHolder checks both the holder and the item type before binding, and header rows get no
 * binding at all. On video rows, a tap on the play icon goes to the optional VideoClickListener
 * together with that row's player and thumbnail views.
 */
package com.alsania.android.presentation.feature.engage

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.CustomTypefaceSpan
import com.google.android.exoplayer2.ui.PlayerView
import com.dravovo.americafirst.R

/**
 * The adapter keeps items by reference and indexes it by position in both getItemViewType and
 * onBindViewHolder, and nothing here changes it.
 */
class EngageAdapter(private val items: List<EngageItem>, private val listener: VideoClickListener?) : RecyclerView.Adapter<EngageAdapter.EngageViewHolder>() {
    interface VideoClickListener {
        /**
         * Besides the banner, the callback receives the row's own PlayerView and thumbnail
         * container, which bind resets to a hidden player and a visible thumbnail.
         */
        fun onVideoClick(banner: EngageItem.Banner, playerView:PlayerView, thumbnailContainer:View)
    }
    sealed class EngageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * No code here ever binds this holder, so header rows show their layout as inflated.
         */
        class HeaderViewHolder(view: View) : EngageViewHolder(view) {

        }

        class ParagraphViewHolder(view: View) : EngageViewHolder(view) {
            private val textView = itemView.findViewById<TextView>(R.id.tv_text)

            // Renders the label in the lead text style and bold font, followed by the plain text
            private fun buildSpannedText(label: String, text: String): CharSequence {
                // Label and text are joined with no separator, so any spacing must be part of the
                // label; for example, label "Tip: " and text "Read" give "Tip: Read", with both
                // spans covering indices 0 to 5.
                val full = "$label$text"
                val spannable = SpannableString(full)

                val labelStart = 0
                val labelEnd = label.length
                // EXCLUSIVE_EXCLUSIVE keeps the style from spreading to text inserted at the edges
                // of the label range.
                spannable.setSpan(
                    TextAppearanceSpan(
                        itemView.context,
                        R.style.App_DigAct_LeadText
                    ),
                    labelStart,
                    labelEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // The font is loaded from resources on every call, and NORMAL adds no extra style
                // to it.
                val custom = Typeface.create(ResourcesCompat.getFont(itemView.context, R.font.montserrat_extra_bold), Typeface.NORMAL)
                // This second span sets the typeface over the same label range already carrying
                // the text appearance span.
                spannable.setSpan(
                    CustomTypefaceSpan(
                        "",
                        custom
                    ),
                    labelStart,
                    labelEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                return spannable
            }

            fun bind(item: EngageItem.LabelItem) {
                val label = item.label
                val text = item.text
                val content : CharSequence?
                if (label.isNullOrEmpty()) {
                    content = text
                } else {
                    content = buildSpannedText(label, text)
                }
                textView.text = content
            }

        }

        class StepViewHolder(view: View) : EngageViewHolder(view) {
            private val titleView = itemView.findViewById<TextView>(R.id.tv_title)
            private val bodyView = itemView.findViewById<TextView>(R.id.tv_text)
            fun bind(item: EngageItem.TextItem) {
                titleView.text = item.title
                bodyView.text = item.text
            }
        }

        class VideoViewHolder(view: View) : EngageViewHolder(view) {
            private val thumbnail = itemView.findViewById<ImageView>(R.id.iv_thumbnail)
            private val playIcon = itemView.findViewById<ImageView>(R.id.ic_play)
            private val titleView = itemView.findViewById<TextView>(R.id.tv_title)
            private val subtitleView = itemView.findViewById<TextView>(R.id.tv_subtitle)
            private val bodyView = itemView.findViewById<TextView>(R.id.tv_text)
            val thumbnailContainer = itemView.findViewById<View>(R.id.thumbnail_container)
            val playerView: PlayerView = itemView.findViewById(R.id.player_view)

            fun bind(item: EngageItem.Banner, onClickListener: View.OnClickListener) {
                val title = item.title
                val subtitle = item.subtitle
                val caption = item.caption
                // Holders are recycled, so each bind returns the row to thumbnail mode; without
                // this, a row reused from a playing position would keep showing its player.
                playerView.visibility = View.GONE
                thumbnailContainer.visibility = View.VISIBLE
                thumbnail.setImageResource(item.drawableRes)

                // Each optional text view is set to GONE when its value is null or empty, so it
                // takes no space.
                titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
                titleView.text = title
                subtitleView.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
                subtitleView.text = subtitle
                bodyView.visibility = if (caption.isNullOrEmpty()) View.GONE else View.VISIBLE
                bodyView.text = caption
                // Only the play icon responds to taps, and it passes itself as the clicked view.
                playIcon.setOnClickListener {
                    onClickListener.onClick(playIcon)
                }
            }
        }

    }

    override fun onBindViewHolder(holder: EngageViewHolder, position: Int) {
        val item = items[position]
        // A holder and item of mismatched types skip binding silently, leaving whatever the
        // recycled holder showed before.
        if (holder is EngageViewHolder.VideoViewHolder) {
            if (item is EngageItem.Banner) {
                holder.bind(item, object : View.OnClickListener{
                    override fun onClick(view: View) {
                        // With a null listener the tap does nothing; the item and holder are
                        // captured when the row is bound.
                        listener?.onVideoClick(item, holder.playerView, holder.thumbnailContainer)
                    }

                })
            }
        } else if (holder is EngageViewHolder.StepViewHolder) {
            if (item is EngageItem.TextItem) {
                holder.bind(item)
            }
        } else if (holder is EngageViewHolder.ParagraphViewHolder) {
            if (item is EngageItem.LabelItem) {
                holder.bind(item)
            }
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is EngageItem.Placeholder -> R.layout.item_digact_header
            is EngageItem.Banner -> R.layout.item_digact_video
            is EngageItem.TextItem -> R.layout.item_digact_step
            is EngageItem.LabelItem -> R.layout.item_digact_paragraph
            // The volunteer list's items never reach this adapter.
            else -> R.layout.item_digact_step
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EngageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // View types come only from getItemViewType, which returns one of these four layout ids.
        return when (viewType) {
            R.layout.item_digact_header -> EngageViewHolder.HeaderViewHolder(view)
            R.layout.item_digact_paragraph -> EngageViewHolder.ParagraphViewHolder(view)
            R.layout.item_digact_step -> EngageViewHolder.StepViewHolder(view)
            R.layout.item_digact_video -> EngageViewHolder.VideoViewHolder(view)
            else -> EngageViewHolder.StepViewHolder(view)
        }
    }
}
