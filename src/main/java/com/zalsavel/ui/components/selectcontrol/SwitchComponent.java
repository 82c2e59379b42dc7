/*
 * Configures the shared select control as a switch, made of a fixed-size background and a
 * wrap-content indicator whose image is one of four animated drawables. updateIndicatorDrawable
 * swaps that image by checked state, starts its animation and tints it by enabled state.
 * toggleIndicatorVisibility chooses which pair to pass in. A touch listener on the indicator turns
 * a finger lift into a click on the whole switch.
 */
package com.zalsavel.ui.components.selectcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.selectcontrol.SelectControlView;

import sa.ColorRes;
import sa.DimenRes;
import sa.DrawableRes;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class SwitchComponent extends SelectControlView {
    private final AnimatedVectorDrawableCompat checkedThumbDrawable;
    private final AnimatedVectorDrawableCompat checkedTrackDrawable;
    private final AnimatedVectorDrawableCompat uncheckedThumbDrawable;
    private final AnimatedVectorDrawableCompat uncheckedTrackDrawable;

    public SwitchComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, (DefaultConstructorMarker) null);
    }

    public SwitchComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.checkedThumbDrawable = AnimatedVectorDrawableCompat.create(context, DrawableRes.switch_checked_thumb);
        this.checkedTrackDrawable = AnimatedVectorDrawableCompat.create(context, DrawableRes.switch_checked_track);
        this.uncheckedThumbDrawable = AnimatedVectorDrawableCompat.create(context, DrawableRes.switch_unchecked_thumb);
        this.uncheckedTrackDrawable = AnimatedVectorDrawableCompat.create(context, DrawableRes.switch_unchecked_track);
        // The background width reuses min_height_default and its height padding_vertical_dense; -2
        // below makes the indicator wrap its drawable.
        this.getSelectControlBackground().getLayoutParams().width = (int) this.getResources().getDimension(DimenRes.min_height_default);
        this.getSelectControlBackground().getLayoutParams().height = (int) this.getResources().getDimension(DimenRes.padding_vertical_dense);
        this.getSelectControlIndicator().getLayoutParams().width = -2;
        this.getSelectControlIndicator().getLayoutParams().height = -2;
        this.getSelectControlBackground().setBackground(ContextCompat.getDrawable(context, DrawableRes.switch_background));
        // Seeds the image before any toggle with the unchecked pair, so an unchecked switch starts
        // on uncheckedThumbDrawable.
        this.updateIndicator();
        this.setOnTouchToggleListener(this.getSelectControlIndicator());
    }

    public SwitchComponent(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final void updateIndicator() {
        this.updateIndicatorDrawable(this.uncheckedThumbDrawable, this.uncheckedTrackDrawable);
    }

    private final void updateIndicatorDrawable(AnimatedVectorDrawableCompat uncheckedDrawable, AnimatedVectorDrawableCompat checkedDrawable) {
        // First argument shows when unchecked and second when checked; with
        // toggleIndicatorVisibility's pairs that gives uncheckedThumbDrawable when off and
        // checkedTrackDrawable when on.
        if (!this.isChecked()) {
            this.getSelectControlIndicator().setImageDrawable(uncheckedDrawable);
        } else {
            this.getSelectControlIndicator().setImageDrawable(checkedDrawable);
        }

        // The image is read back from the view, started, then tinted, so the tint lands on the
        // drawable now displayed.
        AnimatedVectorDrawableCompat indicatorDrawable = (AnimatedVectorDrawableCompat) this.getSelectControlIndicator().getDrawable();
        if (indicatorDrawable != null) {
            indicatorDrawable.start();
        }

        this.setIndicatorDrawableDefaultColorTint(indicatorDrawable);
    }

    private final void setIndicatorDrawableDefaultColorTint(AnimatedVectorDrawableCompat drawable) {
        // Disabled switches get a fixed disabled tint; enabled ones have the tint list cleared so
        // the drawable's own colours return.
        if (!this.isEnabled()) {
            if (drawable != null) {
                drawable.setTint(ContextCompat.getColor(this.getContext(), ColorRes.switch_indicator_disabled));
            }
        } else if (drawable != null) {
            drawable.setTintList(null);
        }

    }

    private final void setOnTouchToggleListener(final CheckableImageView indicator) {
        indicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // Keeps parents such as scroll containers from intercepting a gesture that began
                // on the indicator.
                indicator.getParent().requestDisallowInterceptTouchEvent(true);
                // Action 1 is ACTION_UP: only a lift on an enabled, clickable switch performs the
                // click and consumes the event; all other events go to the switch's inherited
                // onTouchEvent.
                if (event.getAction() == 1 && SwitchComponent.this.isEnabled() && SwitchComponent.this.isClickable()) {
                    SwitchComponent.this.performClick();
                    return true;
                } else {
                    return SwitchComponent.super.onTouchEvent(event);
                }
            }
        });
    }

    @Override
    public final void toggleIndicatorVisibility(boolean animated) {
        AnimatedVectorDrawableCompat thumbDrawable;
        AnimatedVectorDrawableCompat trackDrawable;
        if (this.isChecked()) {
            thumbDrawable = this.checkedThumbDrawable;
            trackDrawable = this.checkedTrackDrawable;
        } else {
            thumbDrawable = this.uncheckedThumbDrawable;
            trackDrawable = this.uncheckedTrackDrawable;
        }

        this.updateIndicatorDrawable(thumbDrawable, trackDrawable);
    }

    public final void setSwitchEnabled(boolean enabled) {
        this.setEnabled(enabled);
        // Re-tints the drawable now shown so it matches the new enabled state without waiting for
        // a toggle.
        this.setIndicatorDrawableDefaultColorTint((AnimatedVectorDrawableCompat) this.getSelectControlIndicator().getDrawable());
    }
}
