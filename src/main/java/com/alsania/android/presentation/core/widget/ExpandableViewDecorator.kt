/*
 * Animates a view's height by writing a ValueAnimator's int values into its layout params. expand
 * measures the view at its parent's inner width to find the target height, collapse targets zero,
 * and toggle or setExpanded pick one and then record the new state. As a lifecycle observer it
 * pauses and resumes a running animation with its owner and drops the view on destroy, after which
 * expand, collapse and height updates do nothing.
 */
package com.alsania.android.presentation.core.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

@Suppress("MemberVisibilityCanBePrivate")
open class ExpandableViewDecorator(
    view: View?,
    private val duration: Long = 0L,
    private val interpolator: Interpolator = DecelerateInterpolator()
) : LifecycleObserver {

    private var view: View?
    private val animator = ValueAnimator()
    private var targetHeight: Int = 0

    /**
     * @see getExpanded
     * @see setExpanded
     * @see toggle
     */
    private var expanded = false

    init {
        this.view = view
        animator.interpolator = interpolator
        animator.duration = duration
        // Each frame's Int value becomes the view's height; non-Int values are ignored.
        animator.addUpdateListener { animation ->
            (animation.animatedValue as? Int)?.also(::updateHeight)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected open fun onDestroy() {
        view = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected open fun onPause() {
        pauseAnimator(animator)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected open fun onResume() {
        resumeAnimator(animator)
    }

    protected open fun collapse() {
        val view: View = view ?: return
        animator.cancel()
        targetHeight = 0
        animator.setIntValues(view.measuredHeight, targetHeight)
        animator.start()
    }

    protected fun pauseAnimator(animator: Animator) {
        if (animator.isRunning) {
            animator.pause()
        }
    }

    fun setExpanded(expanded: Boolean) {
        this.view?.also {
            animator.cancel()
            if (expanded) {
                expand()
            } else {
                collapse()
            }
        }
        // The flag is stored even when the view is gone and nothing was animated.
        this.expanded = expanded
    }

    protected open fun expand() {
        val view: View = view ?: return
        animator.cancel()
        val height = view.measuredHeight
        // Width inside the parent's padding, e.g. 400 wide with 16 per side gives 368; 0 when the
        // parent is not a View.
        val parentWidth = (view.parent as? View)?.let {
            it.width - it.paddingLeft - it.paddingRight
        } ?: 0
        // Exact width with unspecified height yields the full content height, used as the
        // animation's end value.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        targetHeight = view.measuredHeight
        view.visibility = View.VISIBLE
        animator.setIntValues(height, targetHeight)
        animator.start()
    }

    protected fun resumeAnimator(animator: Animator) {
        if (animator.isPaused) {
            animator.resume()
        }
    }

    fun getExpanded() = expanded

    fun toggle() {
        if (expanded) {
            collapse()
        } else {
            expand()
        }
        expanded = !expanded
    }

    private fun updateHeight(height: Int) {
        val view = view ?: return
        val params = view.layoutParams
        params.height = when {
            // When an expanding animation lands on targetHeight, e.g. 300, the height becomes
            // WRAP_CONTENT so later content changes can resize the view; other values, such as
            // 150, are applied as they are.
            expanded && height == targetHeight -> ViewGroup.LayoutParams.WRAP_CONTENT
            else -> height
        }
        view.layoutParams = params
    }
}
