/*
 * Lets a bounds-change transition take its start or end bounds from a different view, found by id,
 * instead of from the view that is actually moving. The start and end target ids come from XML
 * attributes, and -1 means no target. Both capture methods search for the target with
 * findTargetView, let ChangeBounds record that view's values, then copy those values into the
 * moving view's map. If the end values are null, createAnimator builds them from the end target
 * found near the start view, so ChangeBounds still has both ends to animate between.
 */
package com.zalsavel.payments.android.ui.transition;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.IdRes;

import androidx.transition.ChangeBounds;
import androidx.transition.TransitionValues;

import org.jetbrains.annotations.NotNull;

import resources.StyleableAttrs;

import java.util.Map;

public final class ChangeBoundsByTarget extends ChangeBounds {

    /**
     * -1 means no start target is set, so start values are captured from the moving view itself.
     */
    @IdRes
    private int startTargetId = -1;

    @IdRes
    private int endTargetId = -1;

    public ChangeBoundsByTarget() {
        super();
    }

    @SuppressLint("NewApi")
    public ChangeBoundsByTarget(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        // The typed array is recycled in the finally block so it is released even if reading an id
        // throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.ChangeBoundsByTarget);
        try {
            startTargetId = typedArray.getResourceId(StyleableAttrs.ChangeBoundsByTarget_startTargetId, -1);
            endTargetId = typedArray.getResourceId(StyleableAttrs.ChangeBoundsByTarget_endTargetId, -1);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Looks for a view with the given id, starting at the parent of the given view
     * and walking up the view tree.
     */
    private final TransitionValues findTargetView(@IdRes int targetId, View sharedElementView) {
        TransitionValues transitionValues;
        View targetView = null;
        // The search begins at the parent, so the target can be the view itself, a sibling, or
        // anything inside the parent's subtree.
        ViewParent viewParent = sharedElementView == null ? null : sharedElementView.getParent();
        if (viewParent instanceof ViewGroup) {
            targetView = (ViewGroup) viewParent;
        }

        // Each pass searches the whole subtree of the current ancestor, then climbs one level.
        // When the parent is no longer a ViewGroup, targetView becomes null and the method returns
        // null.
        while (true) {
            if (targetView == null) {
                return null;
            }
            View tmpTargetView = targetView.findViewById(targetId);
            if (tmpTargetView != null) {
                // The found view is wrapped in a fresh TransitionValues, so ChangeBounds writes
                // its bounds into a separate map that is copied over afterwards.
                transitionValues = new TransitionValues(tmpTargetView);
                break;
            } else {
                viewParent = targetView.getParent();

                if (viewParent instanceof ViewGroup) {
                    //Found a viewGroup continue finding up the tree
                    targetView = (ViewGroup) viewParent;
                } else {
                    targetView = null;
                }
            }
        }

        return transitionValues;
    }

    @Override
    public void captureEndValues(@NotNull TransitionValues transitionValues) {
        TransitionValues tmpTransitionValues;

        // The assignment inside the condition means the fallback branch runs both when no end id
        // is set and when no matching view exists up the tree.
        if (endTargetId != -1 && (tmpTransitionValues = findTargetView(endTargetId, transitionValues.view)) != null) {
            super.captureEndValues(tmpTransitionValues);

            // Each key that ChangeBounds captured for the target replaces the same key in the
            // moving view's map. The bounds stored for the moving view are therefore the target's
            // bounds.
            for (Map.Entry<String, Object> entry : tmpTransitionValues.values.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                Map<String, Object> target = transitionValues.values;
                if (target == null) {
                    continue;
                }

                target.put(key, value);
            }
        } else {
            super.captureStartValues(transitionValues);
        }
    }

    @Override
    public void captureStartValues(@NotNull TransitionValues transitionValues) {
        TransitionValues tmpTransitionValues;

        // Works the same way as end capture but uses the start target id. For example, if the
        // start target is a placeholder sibling, the moving view starts from that placeholder's
        // bounds.
        if (startTargetId != -1 && (tmpTransitionValues = findTargetView(startTargetId, transitionValues.view)) != null) {
            super.captureStartValues(tmpTransitionValues);

            for (Map.Entry<String, Object> entry : tmpTransitionValues.values.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                Map<String, Object> target = transitionValues.values;
                if (target == null) {
                    continue;
                }

                target.put(key, value);
            }
        } else {
            super.captureStartValues(transitionValues);
        }
    }

    @Override
    public Animator createAnimator(@NotNull ViewGroup viewGroup, TransitionValues startValues, TransitionValues endValues) {
        TransitionValues nonNullEndValue = endValues;

        if (nonNullEndValue == null) {
            View startValuesView;
            if (startValues == null) {
                startValuesView = null;
            } else {
                startValuesView = startValues.view;
            }

            // With no end values, the end target is searched for starting from the start view's
            // parent, and its bounds are captured as the destination.
            nonNullEndValue = findTargetView(endTargetId, startValuesView);
            if (nonNullEndValue == null) {
                nonNullEndValue = null;
            } else {
                super.captureEndValues(nonNullEndValue);

                // The captured values are rebound to the start view, so ChangeBounds moves that
                // view into the target's bounds rather than moving the target.
                nonNullEndValue.view = startValues == null ? null : startValues.view;
            }

            // With no end target, no animator is created for this view.
            if (nonNullEndValue == null) return null;
        }

        return super.createAnimator(viewGroup, startValues, nonNullEndValue);
    }
}
