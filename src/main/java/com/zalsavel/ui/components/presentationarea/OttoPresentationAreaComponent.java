/*
 * Builds a vertical, centred container whose padding on each side is the sum of two layers. The
 * base layer also insets a rounded background coloured by the current style. The override layer
 * falls back to density-dependent resource values. The constructor reads styled attributes, copies
 * their paddings into fields and then applies the style, which runs setBasePadding, then
 * applyBackground, then applyDefaultPadding and finally setOverridePadding. Changing the style or
 * the base padding rebuilds both the background and the view padding; setOverridePadding
 * recomputes only the view padding.
 */
package com.zalsavel.ui.components.presentationarea;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import s9.PresentationAreaAttributes;

import s9.PresentationAreaStyle;

import sa.BoolRes;
import sa.DimenRes;
import sa.StyleableRes;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OttoPresentationAreaComponent extends LinearLayoutCompat {
    private PresentationAreaAttributes componentAttributes;
    private PresentationAreaStyle presentationAreaStyle;
    /**
     * Override paddings are nullable: null means that side takes the density-based default in
     * applyDefaultPadding. Once setOverridePadding runs they all hold plain values, so later
     * recomputations keep them.
     */
    private Integer overridePaddingLeft;
    private Integer overridePaddingTop;
    private Integer overridePaddingRight;
    private Integer overridePaddingBottom;
    /**
     * Base paddings serve twice: as the inset of the background drawable and as the first term of
     * every side's view padding.
     */
    private int basePaddingLeft;
    private int basePaddingTop;
    private int basePaddingRight;
    private int basePaddingBottom;

    public OttoPresentationAreaComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, (DefaultConstructorMarker) null);
    }

    public OttoPresentationAreaComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.presentationAreaStyle = PresentationAreaStyle.DEFAULT;
        this.overridePaddingLeft = 0;
        this.overridePaddingTop = 0;
        this.overridePaddingRight = 0;
        this.overridePaddingBottom = 0;
        this.readAttributes(attrs);
        this.applyAttributes();
    }

    public OttoPresentationAreaComponent(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final void readAttributes(AttributeSet attrs) {
        TypedArray componentArray = this.getContext().obtainStyledAttributes(attrs, StyleableRes.OttoPresentationAreaComponent);
        this.componentAttributes = new PresentationAreaAttributes(componentArray);
    }

    private final void applyAttributes() {
        PresentationAreaAttributes attr = this.componentAttributes;
        this.overridePaddingLeft = attr.getOverridePaddingLeft();
        this.overridePaddingTop = attr.getOverridePaddingTop();
        this.overridePaddingRight = attr.getOverridePaddingRight();
        this.overridePaddingBottom = attr.getOverridePaddingBottom();
        this.basePaddingLeft = attr.getBasePaddingLeft();
        this.basePaddingTop = attr.getBasePaddingTop();
        this.basePaddingRight = attr.getBasePaddingRight();
        this.basePaddingBottom = attr.getBasePaddingBottom();
        // Runs only after all eight padding fields are copied, because setting the style
        // immediately builds the background and padding from them.
        this.setPresentationAreaStyle(attr.getStyle());
        this.applyOrientationAndGravity();
    }

    private final boolean isLargeScreen() {
        return this.getResources().getBoolean(BoolRes.large_screen);
    }

    private final void applyBackground(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        float cornerRadius = (float) this.getResources().getDimensionPixelSize(DimenRes.corner_radius);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(0);
        // One pixel radius for all corners; the eight entries are an x and y radius for each of
        // the four corners of the rectangle (shape 0).
        float[] cornerRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        shape.setCornerRadii(cornerRadii);
        shape.setColor(ResourcesCompat.getColor(this.getResources(), this.presentationAreaStyle.getBackgroundColor(), this.getContext().getTheme()));
        // Insetting by the base padding keeps the drawn background inside that margin, so content
        // padded by base plus override sits override pixels inside the background edge.
        this.setBackground(new InsetDrawable(shape, paddingLeft, paddingTop, paddingRight, paddingBottom));
    }

    private final void applyOrientationAndGravity() {
        // Both axes centred.
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);
    }

    private final void applyDefaultPadding() {
        // padding_default is kept only for the three densities listed below; every other density
        // replaces it with the dense values.
        int paddingHorizontal = this.getResources().getDimensionPixelSize(DimenRes.padding_default);
        int paddingVertical;
        // ldpi, mdpi and hdpi screens use the default padding
        switch (this.getResources().getDisplayMetrics().densityDpi) {
            case 120:
            case 160:
            case 240:
                // On these densities a large screen changes only the vertical padding; otherwise
                // vertical equals horizontal.
                if (this.isLargeScreen()) {
                    paddingVertical = this.getResources().getDimensionPixelSize(DimenRes.padding_vertical_large_screen);
                } else {
                    paddingVertical = paddingHorizontal;
                }
                break;
            default:
                // Any unlisted density, such as 320 or 480 dpi, takes the dense pair, and a large
                // screen swaps in its own vertical value.
                paddingHorizontal = this.getResources().getDimensionPixelSize(DimenRes.padding_horizontal_dense);
                paddingVertical = this.getResources().getDimensionPixelSize(DimenRes.padding_vertical_dense);
                if (this.isLargeScreen()) {
                    paddingVertical = this.getResources().getDimensionPixelSize(DimenRes.padding_vertical_dense_large_screen);
                }
        }

        // Each side uses its override when non-null, else horizontal for left and right and
        // vertical for top and bottom. Example: with a null left override, padding_default
        // resolving to 16 px at 160 dpi and a base left of 8, the left padding becomes 24.
        Integer override = this.overridePaddingLeft;
        int paddingLeft = override != null ? override : paddingHorizontal;
        override = this.overridePaddingTop;
        int paddingTop = override != null ? override : paddingVertical;
        override = this.overridePaddingRight;
        int paddingRight = override != null ? override : paddingHorizontal;
        override = this.overridePaddingBottom;
        int paddingBottom = override != null ? override : paddingVertical;
        this.setOverridePadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public final void setOverridePadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.overridePaddingLeft = paddingLeft;
        this.overridePaddingTop = paddingTop;
        this.overridePaddingRight = paddingRight;
        this.overridePaddingBottom = paddingBottom;
        // Padding is always base plus override per side, so updating one layer later keeps the
        // other.
        this.setPadding(this.basePaddingLeft + paddingLeft, this.basePaddingTop + paddingTop, this.basePaddingRight + paddingRight, this.basePaddingBottom + paddingBottom);
    }

    public final void setBasePadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.basePaddingLeft = paddingLeft;
        this.basePaddingTop = paddingTop;
        this.basePaddingRight = paddingRight;
        this.basePaddingBottom = paddingBottom;
        // Background first, then padding; applyDefaultPadding reuses stored overrides and falls
        // back to resource defaults only for sides still null.
        this.applyBackground(paddingLeft, paddingTop, paddingRight, paddingBottom);
        this.applyDefaultPadding();
    }

    public final PresentationAreaStyle getPresentationAreaStyle() {
        return this.presentationAreaStyle;
    }

    public final void setPresentationAreaStyle(PresentationAreaStyle style) {
        this.presentationAreaStyle = style;
        // Re-applies the current base padding so the background is rebuilt with the new style's
        // colour.
        this.setBasePadding(this.basePaddingLeft, this.basePaddingTop, this.basePaddingRight, this.basePaddingBottom);
    }
}
