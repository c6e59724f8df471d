package com.alsania.android.presentation.core.widget

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.UiThread
import com.dravovo.americafirst.R

/**
 * The [ImageView] to display an animated loading logo.
 */
class LoadingLogoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ImageView(context, attrs) {

    init {
        showLoadingLogo()
    }

    private fun updateAnimationState() {
        // The drawable animates only while this view is VISIBLE.
        if (visibility == View.VISIBLE) {
            (drawable as? Animatable)?.start()
        } else {
            (drawable as? Animatable)?.stop()
        }
    }

    private fun showLoadingLogo() {
        setImageResource(R.drawable.loading_logo)
    }

    /**
     * Fade out this [LoadingLogoView] asynchronously.
     *
     * @param callback [AnimationEndCallback] for invoking any action when this animation is finished.
     */
    fun fadeOut(callback: AnimationEndCallback? = null) {
        // When the view is not visible, the callback runs at once, on the calling thread.
        if (visibility == View.VISIBLE) {
            // The fade starts after 400 ms and lasts 300 ms, so the view is gone about 700 ms
            // after the call.
            animate()
                .alpha(0F)
                .setDuration(300)
                .setStartDelay(400)
                .withEndAction {
                    // Going GONE stops the drawable animation through onVisibilityChanged. Alpha
                    // stays 0, so it must be restored before the view is shown again.
                    visibility = View.GONE
                    callback?.onFinished()
                }
                .start()
        } else {
            callback?.onFinished()
        }
    }

    /**
     * Hides this [LoadingLogoView] at once, without the fade.
     */
    fun hide() {
        visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateAnimationState()
    }

    /**
     * This also fires when an ancestor's visibility changes, but only this view's own visibility
     * is checked.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateAnimationState()
    }

    /**
     * A callback to notify when the preconfigured fade animation of receiver is finished.
     */
    interface AnimationEndCallback {
        /**
         * Invoked when this [LoadingLogoView] fade out animation is finished.
         */
        @UiThread
        fun onFinished()
    }
}
