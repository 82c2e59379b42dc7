/*
 * A transition that animates a view's scaleX and scaleY between captured start and end values.
 * Each capture method records a fixed scale from XML, or the view's current scale if none is set.
 * createAnimator reads both pairs back, and if end values are missing it derives them from the
 * start view. The animator saves the view's scale in tags and forces the start scale. When each
 * axis finishes, its listener puts the saved scale back.
 */
package com.zalsavel.payments.android.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

import org.jetbrains.annotations.NotNull;

import resources.StyleableAttrs;
import resources.ViewIds;

import java.util.Map;

/**
 * A transition which scales a view.
 */
public final class Scale extends Transition {

    /**
     * The keys are prefixed so they cannot collide with other transitions' entries in the shared
     * values map.
     */
    private static final String PROPNAME_X = "zalsavel:transition:scale:x";

    private static final String PROPNAME_Y = "zalsavel:transition:scale:y";


    /**
     * -1f means use the view's own current scale. Because of this, -1 itself cannot be used as a
     * fixed scale.
     */
    private float startScale = -1f;

    private float endScale = -1f;

    public Scale() {
        super();
    }

    public Scale(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.Scale);
        try {
            startScale = typedArray.getFloat(StyleableAttrs.Scale_startScale, -1f);
            endScale = typedArray.getFloat(StyleableAttrs.Scale_endScale, -1f);
        } finally {
            typedArray.recycle();
        }
    }

    private final Animator createScaleAnimator(View view, float startX, float startY, float endX, float endY) {
        // Identical start and end on both axes yields no animator. For example, no attributes and
        // an unchanged scale of 1 gives 1 to 1 and returns null.
        if ((startX == endX) && (startY == endY)) return null;

        // The pre-animation scale is saved before the start scale is forced, so the listeners can
        // put it back when the animation ends.
        view.setTag(ViewIds.originalScaleX, view.getScaleX());
        view.setTag(ViewIds.originalScaleY, view.getScaleY());

        // The start scale is applied right away so the view does not show its old scale before the
        // first frame.
        view.setScaleX(startX);
        view.setScaleY(startY);

        // Each axis gets its own listener, so X and Y are each restored when their own animator
        // ends.
        Animator sX = ObjectAnimator.ofFloat(view, "scaleX", startX, endX);
        sX.addListener(new ResetScaleXListener(view));

        Animator sY = ObjectAnimator.ofFloat(view, "scaleY", startY, endY);
        sY.addListener(new ResetScaleYListener(view));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sX, sY);

        return animatorSet;
    }

    @Override
    public void captureEndValues(@NotNull TransitionValues transitionValues) {
        Map<String, Object> values = transitionValues.values;

        // A fixed endScale is used for both axes. The view's own scale is only used per axis when
        // endScale is -1.
        values.put(PROPNAME_X, endScale == -1f ? transitionValues.view.getScaleX() : endScale);
        values.put(PROPNAME_Y, endScale == -1f ? transitionValues.view.getScaleY() : endScale);
    }

    @Override
    public void captureStartValues(@NotNull TransitionValues transitionValues) {
        Map<String, Object> values = transitionValues.values;

        values.put(PROPNAME_X, startScale == -1f ? transitionValues.view.getScaleX() : startScale);
        values.put(PROPNAME_Y, startScale == -1f ? transitionValues.view.getScaleY() : startScale);
    }

    @Override
    public Animator createAnimator(@NotNull ViewGroup viewGroup, TransitionValues startValues, TransitionValues endValues) {
        // Start values are required. A view that only appears in the end scene gets no scale
        // animation.
        if (startValues == null) return null;

        Map<String, Object> startValuesMap = startValues.values;
        Float startX = (Float) (startValuesMap == null ? null : startValuesMap.get(PROPNAME_X));
        if (startX == null) return null;

        Map<String, Object> startValuesMap2 = startValues.values;
        Float startY = (Float) (startValuesMap2 == null ? null : startValuesMap2.get(PROPNAME_Y));
        if (startY == null) return null;

        TransitionValues endValuesWithDefault;
        if (endValues != null) {
            endValuesWithDefault = endValues;
        } else {
            // For a view with no end values, the end scale is captured from the start view itself.
            // For example, endScale 0 with a starting scale of 1 animates 1 to 0.
            endValuesWithDefault = new TransitionValues(startValues.view);
            captureEndValues(endValuesWithDefault);
        }

        Map<String, Object> endValuesMap = endValuesWithDefault.values;
        Float endX = (Float) (endValuesMap == null ? null : endValuesMap.get(PROPNAME_X));
        if (endX == null) return null;

        Map<String, Object> endValuesMap2 = endValuesWithDefault.values;
        Float endY = (Float) (endValuesMap2 == null ? null : endValuesMap2.get(PROPNAME_Y));
        if (endY == null) return null;

        return createScaleAnimator(startValues.view, startX, startY, endX, endY);
    }
}
