/*
 * Wraps the Material BottomSheetBehavior so that its touch and nested-scroll callbacks are ignored
 * while the locked flag is true. Each override checks locked first and delegates to the superclass
 * only when it is false. When locked, the boolean callbacks return false, which tells the
 * CoordinatorLayout that the behavior neither intercepts nor accepts the event. Both the plain and
 * the type-aware overloads of the nested-scroll methods are overridden, so touch and non-touch
 * scroll types are gated alike.
 */
package com.zalsavel.ui.components.modal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Defaults to false, so a new instance acts like BottomSheetBehavior. Every override below
     * reads it before delegating.
     */
    private boolean locked;

    /**
     * This two-argument constructor is the form CoordinatorLayout uses when the behavior is named
     * in a layout attribute.
     */
    public LockableBottomSheetBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final CoordinatorLayout parent, final V child, final MotionEvent event) {
        // The short-circuit keeps the superclass from seeing the event at all when locked, and
        // returning false leaves the touch to the child views.
        return !locked && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onNestedPreFling(final CoordinatorLayout coordinatorLayout, final V child, final View target, final float velocityX, final float velocityY) {
        // Returning false when locked means the sheet does not consume the fling.
        return !locked && super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout,
                                  final V child,
                                  final View target,
                                  final int dx,
                                  final int dy,
                                  final int[] consumed) {
        // When locked, consumed is left untouched, so the scrolling child keeps the full dx and dy
        // for itself.
        if (!locked) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        }
    }

    @Override
    public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout,
                                  final V child,
                                  final View target,
                                  final int dx,
                                  final int dy,
                                  final int[] consumed,
                                  final int type) {
        if (!locked) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final V child,
                                       final View directTargetChild,
                                       final View target,
                                       final int nestedScrollAxes) {
        // Refusing the nested scroll here means CoordinatorLayout does not route that gesture's
        // later pre-scroll, fling and stop callbacks to this behavior.
        return !locked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout,
                                       final V child,
                                       final View directTargetChild,
                                       final View target,
                                       final int nestedScrollAxes,
                                       final int type) {
        return !locked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onStopNestedScroll(final CoordinatorLayout coordinatorLayout, final V child, final View target) {
        // Skipping the superclass when locked means its end-of-scroll handling does not run.
        if (!locked) {
            super.onStopNestedScroll(coordinatorLayout, child, target);
        }
    }

    @Override
    public void onStopNestedScroll(final CoordinatorLayout coordinatorLayout,
                                   final V child,
                                   final View target,
                                   final int type) {
        if (!locked) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
        }
    }

    @Override
    public boolean onTouchEvent(final CoordinatorLayout parent, final V child, final MotionEvent event) {
        // Applies the same gate as onInterceptTouchEvent to the touch events the behavior receives
        // directly.
        return !locked && super.onTouchEvent(parent, child, event);
    }

}
