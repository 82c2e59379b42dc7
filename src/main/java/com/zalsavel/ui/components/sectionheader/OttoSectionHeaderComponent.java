/*
 * Shows a section heading as a text view whose size variant sets its minimum height and text
 * appearance. The constructor reads styled attributes and applies the size from them. It then
 * applies fixed padding, text colour and vertical centring, and finally marks the view as an
 * accessibility heading. The size can be changed later through setSectionHeaderType.
 */
package com.zalsavel.ui.components.sectionheader;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import sa.ColorRes;
import sa.DimenRes;
import sa.StyleRes;
import sa.StyleableRes;

import kotlin.jvm.internal.DefaultConstructorMarker;

import sectionheader.SectionHeaderAttributes;
import sectionheader.SectionSize;

public final class OttoSectionHeaderComponent extends AppCompatTextView {
    private SectionHeaderAttributes attributes;
    private SectionSize sectionHeaderType;

    public OttoSectionHeaderComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, (DefaultConstructorMarker) null);
    }

    public OttoSectionHeaderComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.sectionHeaderType = SectionSize.DEFAULT;
        this.readAttributes(attrs);
        this.applyAttributes();
    }

    public OttoSectionHeaderComponent(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final void readAttributes(AttributeSet attrs) {
        TypedArray componentArray = this.getContext().obtainStyledAttributes(attrs, StyleableRes.OttoSectionHeaderComponent);
        this.attributes = new SectionHeaderAttributes(componentArray);
    }

    private final void applyAttributes() {
        SectionHeaderAttributes attr = this.attributes;
        this.setSectionHeaderType(attr.getSize());
        // Style comes after the size, so during construction its text colour is written after the
        // size's text appearance.
        this.applyStyle();
        this.applyAccessibilityHeading();
    }

    private final void applyAccessibilityHeading() {
        // The framework setter exists only from API 28; earlier versions use the ViewCompat
        // equivalent.
        if (Build.VERSION.SDK_INT >= 28) {
            this.setAccessibilityHeading(true);
        } else {
            ViewCompat.setAccessibilityHeading(this, true);
        }

    }

    private final void applyStyle() {
        int padding = this.getResources().getDimensionPixelSize(DimenRes.padding_default);
        // Only horizontal padding is set; vertical spacing comes from the minimum height, with the
        // text centred vertically in it.
        this.setPadding(padding, 0, padding, 0);
        Resources resources = this.getResources();
        this.setTextColor(ResourcesCompat.getColor(resources, ColorRes.section_header_text, this.getContext().getTheme()));
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    public final SectionSize getSectionHeaderType() {
        return this.sectionHeaderType;
    }

    public final void setSectionHeaderType(SectionSize type) {
        // Branches on enum position: ordinals 0 and 1 each set a minimum height and text
        // appearance; any other constant changes neither and is only stored.
        switch (type.ordinal()) {
            case 0:
                this.setMinimumHeight(this.getResources().getDimensionPixelSize(DimenRes.min_height_default));
                TextViewCompat.setTextAppearance(this, StyleRes.text_appearance_default);
                break;
            case 1:
                this.setMinimumHeight(this.getResources().getDimensionPixelSize(DimenRes.min_height_alternate));
                TextViewCompat.setTextAppearance(this, StyleRes.text_appearance_alternate);
        }

        this.sectionHeaderType = type;
    }
}
