/*
 * A visibility transition that changes nothing on screen. For both appearing and disappearing
 * views it returns an animator that only takes time. This lets the transition treat those views as
 * animated without moving, fading or resizing them.
 */
package com.zalsavel.payments.android.ui.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Visibility;
import androidx.transition.TransitionValues;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a non operation.
 */
public final class NoOp extends Visibility {

    public NoOp() {
        super();
    }

    public NoOp(@NotNull Context context, @NotNull AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @NotNull
    @Override
    public Animator onAppear(@NotNull ViewGroup sceneRoot, @NotNull View view, TransitionValues startValues,
                       TransitionValues endValues) {
        // The animator has no target or listener, so its 0 to 1000 values are never applied to
        // anything.
        return ValueAnimator.ofFloat(0, 1000);
    }

    @NotNull
    @Override
    public Animator onDisappear(@NotNull ViewGroup sceneRoot, @NotNull View view, TransitionValues startValues,
                       TransitionValues endValues) {
        return ValueAnimator.ofFloat(0, 1000);
    }
}
