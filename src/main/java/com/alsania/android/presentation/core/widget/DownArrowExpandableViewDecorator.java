/*
 * Rotates an icon between 0 and 180 degrees in step with the base decorator's expand and collapse
 * of a content view. The rotation runs on its own linear animator with the same duration as the
 * decelerating content animation. The pause, resume and destroy hooks forward to the base class
 * and also pause, resume or detach the icon animator.
 */
package com.alsania.android.presentation.core.widget;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public final class DownArrowExpandableViewDecorator extends ExpandableViewDecorator {
    private final ObjectAnimator rotationAnimator;

    public DownArrowExpandableViewDecorator(View iconView, View contentView, long animationDuration) {
        super(contentView, animationDuration, new DecelerateInterpolator());
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(iconView);
        animator.setPropertyName("rotation");
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(animationDuration);
        this.rotationAnimator = animator;
    }

    private final void animateRotation(boolean isCollapsing) {
        ObjectAnimator animator = this.rotationAnimator;
        // Cancelling first lets a toggle during a running rotation restart from the fixed start
        // value: collapse goes from 180 to 0, and expand from 0 to 180.
        animator.cancel();
        if (isCollapsing) {
            animator.setFloatValues(new float[]{180.0f, 0.0f});
        } else {
            animator.setFloatValues(new float[]{0.0f, 180.0f});
        }
        animator.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseAnimator(this.rotationAnimator);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeAnimator(this.rotationAnimator);
    }

    @Override
    protected void onDestroy() {
        // Clearing the target before the base teardown drops the animator's reference to the icon
        // view.
        this.rotationAnimator.setTarget(null);
        super.onDestroy();
    }

    @Override
    protected void collapse() {
        super.collapse();
        animateRotation(true);
    }

    @Override
    protected void expand() {
        super.expand();
        animateRotation(false);
    }
}
