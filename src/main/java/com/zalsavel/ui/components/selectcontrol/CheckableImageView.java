/*
 * Adds a checked state to an image view so that drawable selectors using state_checked and
 * accessibility services both see it. setChecked refreshes the drawable state,
 * onCreateDrawableState merges the checked flag into it, and drawableStateChanged redraws. toggle
 * flips the state through setChecked.
 */
package com.zalsavel.ui.components.selectcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CheckableImageView extends AppCompatImageView implements Checkable {
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);
    private static final int[] checkedStateSet = new int[]{android.R.attr.state_checked};
    private boolean checked;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static final int[] mergeStates(int[] baseState, int[] additionalState) {
        return View.mergeDrawableStates(baseState, additionalState);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshes only on a real change, so repeated setChecked(true) calls cause no redraw.
        if (checked != this.checked) {
            this.checked = checked;
            this.refreshDrawableState();
        }

    }

    @Override
    public void toggle() {
        this.setChecked(!this.checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to add the checked state to
        // this array in place.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.isChecked()) {
            mergeStates(drawableState, checkedStateSet);
        }

        return drawableState;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        this.invalidate();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Events and node info both report the current flag, and the node is marked checkable even
        // while unchecked.
        event.setChecked(this.checked);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setCheckable(true);
        info.setChecked(this.checked);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
