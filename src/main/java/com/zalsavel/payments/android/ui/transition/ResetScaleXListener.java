/*
 * After a scale animation ends, restores a view's horizontal scale to the value Scale saved in the
 * view's tag before it animated.
 */
package com.zalsavel.payments.android.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import org.jetbrains.annotations.NotNull;

import resources.ViewIds;

final class ResetScaleXListener extends AnimatorListenerAdapter {

    public final View view;

    public ResetScaleXListener(@NotNull View view) {
        super();

        this.view = view;
    }

    @Override
    public void onAnimationEnd(@NotNull Animator animation) {
        View view = this.view;

        // The tag is written by Scale just before it animates. Without the tag the scale goes back
        // to 1f.
        Float scaleX = (Float) view.getTag(ViewIds.originalScaleX);
        view.setScaleX(scaleX == null ? 1f : scaleX);
    }
}
