/*
 * An image view that shows a vector illustration, tinted by a color theme, both chosen through XML
 * attributes. Construction reads the attributes into an OttoIllustrationAttr and then applies
 * them. applyIllustration can also be called later to swap the image or color. The drawable is
 * inflated with a theme built from the color resource, so the vector's theme attributes resolve to
 * that color.
 */
package com.zalsavel.ui.components.illustration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import androidx.appcompat.view.ContextThemeWrapper;

import app.illustration.OttoColor;
import app.illustration.OttoIllustrationAttr;

import org.jetbrains.annotations.NotNull;

import uikit.StyleableRes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OttoIllustration extends AppCompatImageView {

    private OttoIllustrationAttr componentAttributes;

    public OttoIllustration(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");

        // Reading must happen before applying, because applyComponentAttributes reads the field
        // that reading sets.
        readComponentAttributes(attributeSet);
        applyComponentAttributes();
    }

    public OttoIllustration(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    private final void readComponentAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, StyleableRes.OttoIllustrationStyle);
        Intrinsics.checkNotNullExpressionValue(attributes, "attributes");
        // The TypedArray is handed to OttoIllustrationAttr, which is what interprets it.
        this.componentAttributes = new OttoIllustrationAttr(attributes);
    }

    private final void applyComponentAttributes() {
        OttoIllustrationAttr attributes = componentAttributes;
        // If the attributes were never read, this throws an uninitialized-property exception
        // instead of a NullPointerException.
        if (attributes == null) Intrinsics.throwUninitializedPropertyAccessException("componentAttributes");
        applyIllustration(attributes.getIllustration(), attributes.getColor());
    }

    public final void applyIllustration(@NotNull app.illustration.OttoIllustration illustration, @NotNull OttoColor color) {
        Intrinsics.checkNotNullParameter(illustration, "image");
        Intrinsics.checkNotNullParameter(color, "style");

        // The color's resource is used as a theme overlay on the current context, and that theme
        // drives the vector's colors.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(),
                color.getColorRes());

        Context contxt = getContext();
        Intrinsics.checkNotNullExpressionValue(contxt, "context");
        // The illustration's resource id is inflated against the overlay theme. The result
        // replaces any drawable the view already had.
        Drawable drawable = VectorDrawableCompat.create(contxt.getResources(), illustration.getTitleRes(), contextThemeWrapper.getTheme());
        setImageDrawable(drawable);
    }

    public OttoIllustration(Context context, AttributeSet attributeSet, int n, int n2, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of n2 replaces attributeSet with null, and bit 4 replaces n with 0. For example,
        // n2 = 6 calls the main constructor with null and 0.
        this(context, (n2 & 2) != 0 ? null : attributeSet, (n2 & 4) != 0 ? 0 : n);
    }
}
