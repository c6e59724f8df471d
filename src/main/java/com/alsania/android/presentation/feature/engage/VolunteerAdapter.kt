/*
 * Displays a mixed list of EngageItem entries in a RecyclerView, choosing one of three row layouts
 * for each item. getItemViewType returns the layout resource id itself. onCreateViewHolder
 * inflates that id and maps it to the matching ViewHolder subclass. onBindViewHolder then binds a
 * row only when the holder kind and the item kind agree. Role rows and video rows pass taps to the
 * optional listener, header rows get no binding, and setItems swaps the whole list and redraws
 * every row.
 */
package com.alsania.android.presentation.feature.engage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.dravovo.americafirst.R

class VolunteerAdapter(
    volunteerItems: List<EngageItem>,
    private val listener: OnVolunteerClickListener?
) : RecyclerView.Adapter<VolunteerAdapter.ViewHolder>() {

    /**
     * Replaced wholesale by setItems; item counts, type lookups and binds all read from this list.
     */
    private var items = volunteerItems

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Each branch checks the item kind again, so a mismatched holder and item pair stays
        // unbound rather than failing a cast; header rows have nothing to bind.
        when (holder) {
            is ViewHolder.TypeViewHolder -> {
                if (item is EngageItem.RoleItem) {
                    holder.bind(item, listener)
                }
            }

            is ViewHolder.VideoViewHolder -> {
                if (item is EngageItem.VideoItem) {
                    holder.bind(item, listener)
                }
            }

            is ViewHolder.HeaderViewHolder -> {
            }
        }
    }

    fun setItems(items: List<EngageItem>) {
        this.items = items
        // No diff is computed, so every row is rebound; without this call the RecyclerView would
        // keep showing the old list.
        notifyDataSetChanged()
    }

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate it directly; for
     * example an EmptyItem gives the header layout, while a RoleItem or any other kind falls to
     * the type layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is EngageItem.EmptyItem -> R.layout.item_volunteer_header
            is EngageItem.VideoItem -> R.layout.item_volunteer_video
            else -> R.layout.item_volunteer_type
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Must mirror getItemViewType; any id not matched here falls through to TypeViewHolder.
        return when (viewType) {
            R.layout.item_volunteer_header -> ViewHolder.HeaderViewHolder(view)
            R.layout.item_volunteer_video -> ViewHolder.VideoViewHolder(view)
            else -> ViewHolder.TypeViewHolder(view)
        }
    }

    /**
     * onVideoClick receives the row's own PlayerView and thumbnail container, so the receiver can
     * swap their visibility and play inside that row.
     */
    interface OnVolunteerClickListener {
        fun onItemClick(item: EngageItem.RoleItem)
        fun onVideoClick(item: EngageItem.VideoItem, playerView: PlayerView, thumbnailContainer: View)
    }

    // ---- ViewHolders ----
    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class HeaderViewHolder(view: View) : ViewHolder(view)
        class TypeViewHolder(view: View) : ViewHolder(view) {
            private val icon: ImageView = itemView.findViewById(R.id.iv_icon)
            private val label: TextView = itemView.findViewById(R.id.tv_label)
            private val checkIcon: ImageView = itemView.findViewById(R.id.signed_up_check)

            fun bind(item: EngageItem.RoleItem, listener: OnVolunteerClickListener?) {
                // A fresh listener on each bind captures the current item, so a recycled row
                // reports the item it now shows.
                itemView.setOnClickListener(TypeClickListener(listener, item))
                icon.setImageResource(item.count)
                label.text = item.title
                // The check is set both ways so a recycled row never keeps a check from its
                // previous item.
                checkIcon.visibility = if (item.isEnabled) View.VISIBLE else View.GONE
            }

            private class TypeClickListener(
                private val listener: OnVolunteerClickListener?,
                private val item: EngageItem.RoleItem
            ) : View.OnClickListener {
                override fun onClick(view: View) {
                    listener?.onItemClick(item)
                }

            }
        }

        class VideoViewHolder(view: View) : ViewHolder(view) {
            private val thumbnail: ImageView = itemView.findViewById(R.id.iv_thumbnail)
            private val playIcon: ImageView = itemView.findViewById(R.id.ic_play)
            private val thumbnailContainer: View = itemView.findViewById(R.id.thumbnail_container)
            private val playerView: PlayerView = itemView.findViewById(R.id.player_view)

            fun bind(videoItem: EngageItem.VideoItem, listener: OnVolunteerClickListener?) {
                // Rows are recycled, so this resets a row that was playing; otherwise it could
                // reappear with the player showing and the thumbnail hidden.
                playerView.visibility = View.GONE
                thumbnailContainer.visibility = View.VISIBLE
                thumbnail.setImageResource(videoItem.position)

                // Only the play icon responds to taps, not the whole row.
                playIcon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener?.onVideoClick(videoItem, playerView, thumbnailContainer)
                    }
                })
            }
        }
    }
}
