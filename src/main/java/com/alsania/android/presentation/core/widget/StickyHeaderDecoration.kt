/*
 * Reserves space above certain items and draws a separately inflated header view into that space.
 * During layout, getItemOffsets asks the adapter whether a position is a header. If it is, it
 * creates and measures a view, caches it by position and sets its height as the top offset. onDraw
 * runs after layout and paints each cached header just above its item. Positions that are not
 * headers drop any cached view.
 */
package com.alsania.android.presentation.core.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

class StickyHeaderDecoration(private val adapter: WidgetViewFactory) : RecyclerView.ItemDecoration() {

    private val headerViews = SparseArray<View>()

    override fun onDraw(
        canvas: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Only attached children are visited, so headers of off-screen items are not drawn.
        parent.children.forEach { itemView ->
            val position = parent.getChildAdapterPosition(itemView)
            if (isHeaderPosition(position)) {
                val headerView = headerViews[position]
                // No header is drawn until getItemOffsets has cached a view for that position.
                if (headerView != null) {
                    // save and restore keep the translation from affecting later drawing on the
                    // same canvas.
                    canvas.save()
                    // For an item at y=300 with a 48px header, the header fills 252 to 300, the
                    // gap reserved by outRect.top.
                    val translateY = itemView.y - headerView.height
                    canvas.translate(0f, translateY)
                    headerView.draw(canvas)
                    canvas.restore()
                }
            }
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildLayoutPosition(view)
        if (isHeaderPosition(position)) {
            // A new view is created on every offset pass and replaces the cached one. It must
            // carry layout params because layoutHeader reads them.
            val headerView = adapter.createView(parent, position)
            headerViews.put(position, headerView)
            layoutHeader(headerView, parent)
            outRect.top = headerView.height
        } else {
            if (headerViews.indexOfKey(position) >= 0) {
                headerViews.remove(position)
            }
        }
    }

    // Measures and lays out the detached header view so that it can be drawn onto the canvas.
    private fun layoutHeader(view: View, parent: ViewGroup) {
        val displayMetrics = parent.context.resources.displayMetrics
        val widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.EXACTLY)
        // getChildMeasureSpec subtracts the parent padding and applies the view's own layout
        // params. With a 1080px screen width, 16px padding on each side and MATCH_PARENT, the
        // width is exactly 1048.
        val childWidthSpec = ViewGroup.getChildMeasureSpec(
            widthSpec,
            parent.paddingStart + parent.paddingEnd,
            view.layoutParams.width
        )
        val childHeightSpec = ViewGroup.getChildMeasureSpec(
            heightSpec,
            parent.paddingTop + parent.paddingBottom,
            view.layoutParams.height
        )
        view.measure(childWidthSpec, childHeightSpec)
        // The header is laid out at the origin, and onDraw moves it into place with a canvas
        // translation.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    private fun isHeaderPosition(position: Int): Boolean {
        return RecyclerView.NO_POSITION != position && adapter.isViewTypeSupported(position)
    }
}
