/*
 * Configures the shared select control as a radio button, with an animated check indicator and a
 * radio background. It ignores clicks while it is checked.
 */
package com.zalsavel.ui.components.selectcontrol;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.selectcontrol.SelectControlView;

import sa.DrawableRes;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class RadiobuttonComponent extends SelectControlView {
    private final AnimatedVectorDrawableCompat indicatorDrawable;

    public RadiobuttonComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, (DefaultConstructorMarker) null);
    }

    public RadiobuttonComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The animated drawable is created once and shown as the indicator image; the background
        // view gets a separate static drawable.
        this.indicatorDrawable = AnimatedVectorDrawableCompat.create(context, DrawableRes.radiobutton_check);
        this.getSelectControlBackground().setBackground(ContextCompat.getDrawable(context, DrawableRes.radiobutton_background));
        this.getSelectControlIndicator().setImageDrawable(this.indicatorDrawable);
    }

    public RadiobuttonComponent(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    // A checked radio button cannot be unchecked by clicking it again
    @Override
    public boolean performClick() {
        // While checked, the base performClick is skipped, so its click handling and listeners do
        // not run, yet true is returned as if handled.
        return !this.isChecked() ? super.performClick() : true;
    }
}
