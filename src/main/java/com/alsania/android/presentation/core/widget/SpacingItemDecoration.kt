/*
 * Sets the gaps between RecyclerView items according to the layout manager in use. The grid and
 * linear branches each pick which sides get space, using only the adapter position. The first row
 * or item gets no leading gap. Layout managers other than grid or linear get no spacing.
 */
package com.alsania.android.presentation.core.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    private val spacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The base implementation zeroes the rect, so values from an earlier pass don't carry
        // over.
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // A view that is being removed or not yet bound has no adapter position, so it keeps zero
        // offsets.
        if (position == RecyclerView.NO_POSITION) {
            return
        }

        // GridLayoutManager extends LinearLayoutManager, so the grid branch must be tested first
        // or grids would get linear spacing.
        when (val layoutManager = parent.layoutManager) {
            is GridLayoutManager -> {
                applyGridOffsets(layoutManager, position, outRect)
            }
            is LinearLayoutManager -> {
                applyLinearOffsets(layoutManager, position, outRect)
            }
        }
    }

    private fun applyGridOffsets(
        layoutManager: GridLayoutManager,
        position: Int,
        outRect: Rect
    ) {
        val orientation = layoutManager.orientation
        val spanCount = layoutManager.spanCount
        val currentSpan = spanCount
        // The column index is taken as position % spanCount. For spacing 10 and spanCount 3,
        // position 4 is column 1 and not in the first row, so it gets left 5 and top 10, while
        // position 0 gets nothing.
        if (orientation == GridLayoutManager.VERTICAL) {
            if (position % currentSpan != 0) {
                outRect.left = spacing / 2
            }
            if (position >= currentSpan) {
                outRect.top = spacing
            }
        } else {
            // Horizontal grids swap the axes: half spacing goes on top for every row but the
            // first, and full spacing goes on the left after the first column.
            if (position % currentSpan != 0) {
                outRect.top = spacing / 2
            }
            if (position >= currentSpan) {
                outRect.left = spacing
            }
        }
    }

    private fun applyLinearOffsets(
        layoutManager: LinearLayoutManager,
        position: Int,
        outRect: Rect
    ) {
        // Any orientation other than HORIZONTAL is treated as vertical.
        if (position > 0) {
            if (layoutManager.orientation != LinearLayoutManager.HORIZONTAL) {
                outRect.top = spacing
            } else {
                outRect.left = spacing
            }
        }
    }
}
