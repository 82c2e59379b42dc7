/*
 * Configures the shared select control as a checkbox. It sets an animated check drawable as the
 * indicator image and a checkbox background on the background view. Nothing else is overridden, so
 * checked state and clicks follow SelectControlView.
 */
package com.zalsavel.ui.components.selectcontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.selectcontrol.SelectControlView;

import sa.DrawableRes;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class CheckboxComponent extends SelectControlView {
    @SuppressLint({"CustomViewStyleable"})
    private final AnimatedVectorDrawableCompat indicatorDrawable;

    public CheckboxComponent(Context context, AttributeSet attrs) {
        // Passing mask 4 makes the defaulting constructor replace defStyleAttr with 0 while
        // keeping attrs.
        this(context, attrs, 0, 4, (DefaultConstructorMarker) null);
    }

    public CheckboxComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.indicatorDrawable = AnimatedVectorDrawableCompat.create(context, DrawableRes.checkbox_check);
        this.getSelectControlBackground().setBackground(ContextCompat.getDrawable(context, DrawableRes.checkbox_background));
        this.getSelectControlIndicator().setImageDrawable(this.indicatorDrawable);
    }

    public CheckboxComponent(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask replaces attrs with null and bit 4 replaces defStyleAttr with 0 before
        // delegating.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
