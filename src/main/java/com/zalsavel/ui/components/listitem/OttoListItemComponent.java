/*
 * Builds a list-row view from a fixed inflated layout and a ListItemAttributes object read from
 * XML, and keeps that object as the row's current state. The constructor reads the attributes,
 * inflates the layout into this view and then replays the stored values through the public
 * setters, so XML and code take the same path. Each text, icon and custom-layout setter decides
 * the visibility of its own view and of the containers around it. The primary and secondary text
 * setters, the custom-layout setters and the trailing-icon setters then call
 * updateContainerConstraints, which rebuilds the vertical anchoring from those visibilities
 * through a ConstraintSet cloned from the live layout. Child views are looked up by id on each
 * access; the only view references held are the four custom-view fields.
 */
package com.zalsavel.ui.components.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import res.DimenRes;
import res.IdRes;
import res.LayoutRes;
import res.StyleableRes;

import ui.attrs.Alignment;
import ui.attrs.ListItemAttributes;
import ui.attrs.Mode;
import ui.attrs.Size;
import ui.attrs.Sizing;

import util.CopyPasteHelper;

/**
 * List item implemented as a {@link ConstraintLayout}.
 *
 * <p>
 * It shows an optional leading icon and leading text, leading and trailing primary and secondary texts
 * (or custom layouts in their place) and an optional trailing {@link ImageView}.
 */
public final class OttoListItemComponent extends ConstraintLayout {

    /**
     * Holds the values read from XML and the later changes made through setListItemType,
     * setListItemHorizontalMode and setLeadingContainerAlignment. It must be set before any setter
     * runs, because updateContainerConstraints and setTrailingIconDrawable read it.
     */
    private ListItemAttributes componentAttributes;
    /**
     * Set by setLeadingPrimaryCustomLayout or setLeadingPrimaryCustomView. While it is non-null,
     * setLeadingPrimaryText keeps the leading primary container visible even when the text is
     * empty.
     */
    private View leadingPrimaryCustomView;
    /**
     * Plays the same role for the leading secondary container and setLeadingSecondaryText.
     */
    private View leadingSecondaryCustomView;
    /**
     * Plays the same role for the trailing primary container and setTrailingPrimaryText.
     */
    private View trailingPrimaryCustomView;
    /**
     * Plays the same role for the trailing secondary container and setTrailingSecondaryText.
     */
    private View trailingSecondaryCustomView;

    /**
     * The order matters. readAttributes fills componentAttributes, and inflateLayout attaches the
     * child views so that the findViewById getters can return them. Only after both can
     * applyAttributes run the setters, which read both.
     */
    public OttoListItemComponent(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        inflateLayout(context);
        applyAttributes();
    }

    private final void inflateLayout(final Context context) {
        // Passing this as the root attaches the inflated children directly to this layout.
        inflate(context, LayoutRes.otto_list_item_component, this);
    }

    private final void readAttributes(final AttributeSet attrs) {
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, StyleableRes.OttoListItemComponent);
        componentAttributes = new ListItemAttributes(attributes);
    }

    private final void applyAttributes() {
        ListItemAttributes listItemAttributes = componentAttributes;
        // The setter order carries dependencies. The mode is set before setTrailingIconDrawable,
        // which does nothing unless the mode is INTERACTIVE. The leading icon is set before
        // setLeadingText, which reads the icon's visibility. Each text is set before its custom
        // layout, so a container hidden by empty text is shown again when a layout resource is
        // present. The group description runs last.
        setListItemType(listItemAttributes.getMode());
        setListItemHorizontalMode(listItemAttributes.getSizing(), listItemAttributes.getWeight());
        setLeadingIconSize(listItemAttributes.getSize());
        setLeadingContainerAlignment(listItemAttributes.getAlignment());
        setLeadingIconDrawable(listItemAttributes.getPrimaryResId());
        setLeadingIconTint(listItemAttributes.getPrimaryColor());
        setLeadingText(listItemAttributes.getTitleText());
        setLeadingTextColor(listItemAttributes.getSecondaryColor());
        setLeadingPrimaryText(listItemAttributes.getSubtitleText());
        setLeadingPrimaryTextColor(listItemAttributes.getTertiaryColor());
        setLeadingPrimaryTexAppearance(listItemAttributes.getTertiaryResId());
        setLeadingPrimaryCustomLayout(listItemAttributes.getSecondaryResId());
        setLeadingSecondaryText(listItemAttributes.getBodyText());
        setLeadingSecondaryTextColor(listItemAttributes.getBodyColor());
        setLeadingSecondaryTexAppearance(listItemAttributes.getBodyResId());
        setLeadingSecondaryCustomLayout(listItemAttributes.getIconResId());
        setTrailingPrimaryText(listItemAttributes.getLabelText());
        setTrailingPrimaryTextColor(listItemAttributes.getLabelColor());
        setTrailingPrimaryTexAppearance(listItemAttributes.getLabelResId());
        setTrailingPrimaryCustomLayout(listItemAttributes.getActionResId());
        setTrailingSecondaryText(listItemAttributes.getActionText());
        setTrailingSecondaryTextColor(listItemAttributes.getActionColor());
        setTrailingSecondaryTexAppearance(listItemAttributes.getActionIconResId());
        setTrailingSecondaryCustomLayout(listItemAttributes.getEndResId());
        setTrailingIconDrawable(listItemAttributes.getStartResId());
        setTrailingIconTint(listItemAttributes.getStartColor());
        setLeadingIconContentDescription(listItemAttributes.getStartText());
        setLeadingTextContentDescription(listItemAttributes.getHeaderText());
        setLeadingPrimaryTextContentDescription(listItemAttributes.getFooterText());
        setLeadingSecondaryTextContentDescription(listItemAttributes.getSecondaryText());
        setTrailingPrimaryTextContentDescription(listItemAttributes.getEndText());
        setTrailingSecondaryTextContentDescription(listItemAttributes.getTrailingText());
        setTrailingIconContentDescription(listItemAttributes.getStartLabel());
        setGroupContentDescription(listItemAttributes.getCaption());
    }

    private final boolean hasVisibleContainer() {
        // 0 is View.VISIBLE. This is true when, on either side, the primary container is VISIBLE
        // and the secondary container is also VISIBLE.
        return ((getLeadingPrimaryContainer().getVisibility() == 0) && getLeadingSecondaryContainer().getVisibility() == 0) || ((getTrailingPrimaryContainer().getVisibility() == 0) && getTrailingSecondaryContainer().getVisibility() == 0);
    }

    /**
     * setLeadingContainerAlignment applies its own ConstraintSet before the clone below, so the
     * clone starts from the alignment constraints. The else branch then ties the leading container
     * to both parent edges, whatever alignment was chosen.
     */
    public final void updateContainerConstraints() {
        boolean hasVisibleContainer = hasVisibleContainer();
        // This is true only when the trailing combined container is VISIBLE.
        boolean z = getTrailingPrimarySecondaryContainer().getVisibility() == 0;
        ListItemAttributes listItemAttributes = componentAttributes;
        setLeadingContainerAlignment(listItemAttributes.getAlignment());
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // Sides: 3 is top, 4 is bottom; 0 is the parent.
        if (hasVisibleContainer) {
            // At least one side shows both rows, so the leading combined container loses its
            // bottom anchor and keeps only its remaining constraints.
            constraintSet.clear(IdRes.list_item_leading_primary_secondary_container, 4);
        } else {
            // Neither side shows both rows. The leading container is tied to the parent top and
            // bottom, which overrides a top-only or bottom-only alignment, and the combined
            // container is tied to the parent bottom.
            constraintSet.connect(IdRes.list_item_leading_container, 3, 0, 3);
            constraintSet.connect(IdRes.list_item_leading_container, 4, 0, 4);
            constraintSet.connect(IdRes.list_item_leading_primary_secondary_container, 4, 0, 4);
        }
        // Example: the leading primary and secondary containers are visible, so
        // hasVisibleContainer is true, and the trailing combined container is visible, so the
        // icon's bottom anchor is cleared. If either condition is false, the icon is tied to the
        // parent bottom instead.
        if (hasVisibleContainer && z) {
            constraintSet.clear(IdRes.list_item_trailing_icon_imageview, 4);
        } else {
            constraintSet.connect(IdRes.list_item_trailing_icon_imageview, 4, 0, 4);
        }
        constraintSet.applyTo(this);
    }

    /**
     * Stores the sizing in componentAttributes, then sets the horizontal weights of the leading
     * and trailing combined containers according to the ordinal. The weight argument is read only
     * for ordinal 2.
     */
    public final void setListItemHorizontalMode(final Sizing listItemHorizontalMode, final float weight) {
        ListItemAttributes listItemAttributes = componentAttributes;
        listItemAttributes.setSizing(listItemHorizontalMode);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // Ordinal 0 gives weights of 6.2 and 3.8, and ordinal 1 gives 5 and 5; each pair sums to
        // 10. Any other ordinal applies the cloned set unchanged.
        int ordinal = listItemHorizontalMode.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    constraintSet.setHorizontalWeight(IdRes.list_item_leading_primary_secondary_container, weight);
                    // The trailing weight is whatever remains of 10, so a weight of 7 gives 7 and
                    // 3. There is no range check, so a weight above 10 makes the trailing weight
                    // negative.
                    constraintSet.setHorizontalWeight(IdRes.list_item_trailing_primary_secondary_container, 10 - weight);
                }
            } else {
                constraintSet.setHorizontalWeight(IdRes.list_item_leading_primary_secondary_container, 5.0f);
                constraintSet.setHorizontalWeight(IdRes.list_item_trailing_primary_secondary_container, 5.0f);
            }
        } else {
            constraintSet.setHorizontalWeight(IdRes.list_item_leading_primary_secondary_container, 6.2f);
            constraintSet.setHorizontalWeight(IdRes.list_item_trailing_primary_secondary_container, 3.8f);
        }
        constraintSet.applyTo(this);
    }

    public final View getLeadingContainer() {
        return findViewById(IdRes.list_item_leading_container);
    }

    /**
     * Each view getter calls findViewById on every access and casts to the type the layout is
     * expected to hold. A layout whose view has another type fails here with ClassCastException.
     */
    public final ImageView getLeadingIconView() {
        View findViewById = findViewById(IdRes.list_item_leading_icon_imageview);
        return (ImageView) findViewById;
    }

    public final LinearLayoutCompat getLeadingPrimaryContainer() {
        View findViewById = findViewById(IdRes.list_item_leading_primary_container);
        return (LinearLayoutCompat) findViewById;
    }

    /**
     * Returns the field rather than doing a lookup. It is null until a custom layout or custom
     * view has been set.
     */
    public final View getLeadingPrimaryCustomView() {
        return leadingPrimaryCustomView;
    }

    public final ConstraintLayout getLeadingPrimarySecondaryContainer() {
        View findViewById = findViewById(IdRes.list_item_leading_primary_secondary_container);
        return (ConstraintLayout) findViewById;
    }

    public final TextView getLeadingPrimaryTextView() {
        View findViewById = findViewById(IdRes.list_item_leading_primary_text_textview);
        return (TextView) findViewById;
    }

    public final LinearLayoutCompat getLeadingSecondaryContainer() {
        View findViewById = findViewById(IdRes.list_item_leading_secondary_container);
        return (LinearLayoutCompat) findViewById;
    }

    public final View getLeadingSecondaryCustomView() {
        return leadingSecondaryCustomView;
    }

    public final TextView getLeadingSecondaryTextView() {
        View findViewById = findViewById(IdRes.list_item_leading_secondary_text_textview);
        return (TextView) findViewById;
    }

    public final TextView getLeadingTextView() {
        View findViewById = findViewById(IdRes.list_item_leading_text_textview);
        return (TextView) findViewById;
    }

    /**
     * Returns the value last stored by setListItemHorizontalMode, not anything measured from the
     * layout.
     */
    public final Sizing getListItemHorizontalMode() {
        ListItemAttributes listItemAttributes = componentAttributes;
        return listItemAttributes.getSizing();
    }

    public final Mode getListItemType() {
        ListItemAttributes listItemAttributes = componentAttributes;
        return listItemAttributes.getMode();
    }

    public final ImageView getTrailingIconView() {
        View findViewById = findViewById(IdRes.list_item_trailing_icon_imageview);
        return (ImageView) findViewById;
    }

    public final LinearLayoutCompat getTrailingPrimaryContainer() {
        View findViewById = findViewById(IdRes.list_item_trailing_primary_container);
        return (LinearLayoutCompat) findViewById;
    }

    public final View getTrailingPrimaryCustomView() {
        return trailingPrimaryCustomView;
    }

    public final View getTrailingPrimarySecondaryContainer() {
        return findViewById(IdRes.list_item_trailing_primary_secondary_container);
    }

    public final TextView getTrailingPrimaryTextView() {
        View findViewById = findViewById(IdRes.list_item_trailing_primary_text_textview);
        return (TextView) findViewById;
    }

    public final LinearLayoutCompat getTrailingSecondaryContainer() {
        View findViewById = findViewById(IdRes.list_item_trailing_secondary_container);
        return (LinearLayoutCompat) findViewById;
    }

    public final View getTrailingSecondaryCustomView() {
        return trailingSecondaryCustomView;
    }

    public final TextView getTrailingSecondaryTextView() {
        View findViewById = findViewById(IdRes.list_item_trailing_secondary_text_textview);
        return (TextView) findViewById;
    }

    /**
     * 0 is IMPORTANT_FOR_ACCESSIBILITY_AUTO and is set on both combined containers. The row
     * becomes focusable on every call, but a null or empty description leaves any earlier content
     * description in place.
     */
    public final void setGroupContentDescription(final String description) {
        getLeadingPrimarySecondaryContainer().setImportantForAccessibility(0);
        getTrailingPrimarySecondaryContainer().setImportantForAccessibility(0);
        setFocusable(true);
        if (!(description == null || description.length() == 0)) {
            setContentDescription(description);
        }
    }

    /**
     * Clears both vertical anchors of the leading container first, so switching alignment never
     * leaves an old anchor behind. Ordinal 0 ties the container to the parent top, 1 to both top
     * and bottom, and 2 to the bottom only. Any other ordinal leaves it with no vertical anchor.
     */
    public final void setLeadingContainerAlignment(final Alignment type) {
        ListItemAttributes listItemAttributes = componentAttributes;
        listItemAttributes.setAlignment(type);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.clear(IdRes.list_item_leading_container, 3);
        constraintSet.clear(IdRes.list_item_leading_container, 4);
        int ordinal = type.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    constraintSet.connect(IdRes.list_item_leading_container, 4, 0, 4);
                }
            } else {
                constraintSet.connect(IdRes.list_item_leading_container, 3, 0, 3);
                constraintSet.connect(IdRes.list_item_leading_container, 4, 0, 4);
            }
        } else {
            constraintSet.connect(IdRes.list_item_leading_container, 3, 0, 3);
        }
        constraintSet.applyTo(this);
    }

    public final void setLeadingIconContentDescription(final String description) {
        getLeadingIconView().setContentDescription(description);
    }

    /**
     * Resource id 0 hides the icon. The leading container stays visible if an icon is set or the
     * leading text is non-empty, so id 0 together with empty text hides the container too.
     */
    public final void setLeadingIconDrawable(final int drawableResId) {
        getLeadingIconView().setImageResource(drawableResId);
        CopyPasteHelper.setVisible(getLeadingIconView(), drawableResId != 0);
        View leadingContainer = getLeadingContainer();
        boolean z = true;
        if (drawableResId == 0) {
            CharSequence text = getLeadingTextView().getText();
            if (text == null || text.length() == 0) {
                z = false;
            }
        }
        CopyPasteHelper.setVisible(leadingContainer, z);
    }

    /**
     * Follows the same rule as the resource-id overload, with null taking the place of 0.
     */
    public final void setLeadingIconDrawable(final Drawable drawable) {
        getLeadingIconView().setImageDrawable(drawable);
        CopyPasteHelper.setVisible(getLeadingIconView(), drawable != null);
        View leadingContainer = getLeadingContainer();
        boolean z = true;
        if (drawable == null) {
            CharSequence text = getLeadingTextView().getText();
            if (text == null || text.length() == 0) {
                z = false;
            }
        }
        CopyPasteHelper.setVisible(leadingContainer, z);
    }

    /**
     * Writes the width and height in pixels into the icon's existing LayoutParams. Any ordinal
     * past 2 throws IllegalStateException.
     */
    public final void setLeadingIconSize(final Size type) {
        int ordinal = type.ordinal();
        int dimensionPixelSize;
        if (ordinal == 0) {
            dimensionPixelSize = getResources().getDimensionPixelSize(DimenRes.list_item_icon_size_small);
        } else if (ordinal == 1) {
            dimensionPixelSize = getResources().getDimensionPixelSize(DimenRes.list_item_icon_size_medium);
        } else if (ordinal == 2) {
            dimensionPixelSize = getResources().getDimensionPixelSize(DimenRes.list_item_icon_size_large);
        } else {
            throw new IllegalStateException();
        }
        getLeadingIconView().getLayoutParams().width = dimensionPixelSize;
        getLeadingIconView().getLayoutParams().height = dimensionPixelSize;
    }

    /**
     * Color 0 counts as unset: the method returns without touching the tint, so any earlier tint
     * stays. Any other ARGB value becomes a single-color ColorStateList.
     */
    public final void setLeadingIconTint(final int color) {
        Integer valueOf = Integer.valueOf(color);
        if (!(valueOf.intValue() != 0)) {
            valueOf = null;
        }
        if (valueOf == null) {
            return;
        }
        androidx.core.widget.ImageViewCompat.setImageTintList(getLeadingIconView(), ColorStateList.valueOf(color));
    }

    /**
     * Both null and 0 skip. Otherwise the layout is inflated into the leading primary container
     * and attached to it, the container is made visible and the constraints are rebuilt. Each call
     * inflates again into the same container, so repeated calls add more children.
     */
    public final void setLeadingPrimaryCustomLayout(final Integer customViewRes) {
        Integer valueOf = customViewRes;
        // Keeps the value only when it is non-null and non-zero: null stays null, 0 becomes null
        // and 5 stays 5.
        if (!(valueOf == null || valueOf.intValue() != 0)) {
            valueOf = null;
        }
        if (valueOf != null) {
            // The field becomes non-null here. Only the primary container's visibility and the
            // constraints are updated; the combined container keeps the visibility it already had.
            leadingPrimaryCustomView = LayoutInflater.from(getContext()).inflate(customViewRes.intValue(), getLeadingPrimaryContainer());
            CopyPasteHelper.setVisible(getLeadingPrimaryContainer(), true);
            updateContainerConstraints();
        }
    }

    /**
     * Only stores the reference. It neither adds the view to a container nor changes any
     * visibility, but it affects the next setLeadingPrimaryText call.
     */
    public final void setLeadingPrimaryCustomView(final View view) {
        leadingPrimaryCustomView = view;
    }

    /**
     * Unlike the color setters, only null is skipped; any integer, including 0, is passed to
     * TextViewCompat.setTextAppearance.
     */
    public final void setLeadingPrimaryTexAppearance(final Integer textAppearanceRes) {
        if (textAppearanceRes == null) {
            return;
        }
        androidx.core.widget.TextViewCompat.setTextAppearance(getLeadingPrimaryTextView(), textAppearanceRes.intValue());
    }

    /**
     * Visibility cascades through three levels. The text view shows only for non-empty text. Its
     * container shows for non-empty text or when a custom view is set. The combined leading
     * container shows if the primary or secondary container is VISIBLE. Example: empty text, no
     * custom view and a visible secondary container leave the primary container hidden and the
     * combined container shown.
     */
    public final void setLeadingPrimaryText(final String text) {
        getLeadingPrimaryTextView().setText(text);
        CopyPasteHelper.setVisible(getLeadingPrimaryTextView(), !(text == null || text.length() == 0));
        View leadingPrimaryContainer = getLeadingPrimaryContainer();
        boolean z = true;
        boolean z2 = text == null || text.length() == 0;
        CopyPasteHelper.setVisible(leadingPrimaryContainer, !z2 || this.leadingPrimaryCustomView != null);
        ConstraintLayout leadingPrimarySecondaryContainer = getLeadingPrimarySecondaryContainer();
        if (getLeadingPrimaryContainer().getVisibility() != 0 && getLeadingSecondaryContainer().getVisibility() != 0) {
            z = false;
        }
        CopyPasteHelper.setVisible(leadingPrimarySecondaryContainer, z);
        updateContainerConstraints();
    }

    /**
     * Uses the same rule as setLeadingIconTint: 0 means unset and leaves the current text color.
     */
    public final void setLeadingPrimaryTextColor(final int color) {
        Integer valueOf = Integer.valueOf(color);
        if (!(valueOf.intValue() != 0)) {
            valueOf = null;
        }
        if (valueOf == null) {
            return;
        }
        getLeadingPrimaryTextView().setTextColor(color);
    }

    public final void setLeadingPrimaryTextContentDescription(final String description) {
        getLeadingPrimaryTextView().setContentDescription(description);
    }

    /**
     * Follows the same null-or-0 rule and inflation as setLeadingPrimaryCustomLayout, but targets
     * the leading secondary container.
     */
    public final void setLeadingSecondaryCustomLayout(final Integer customViewRes) {
        Integer valueOf = customViewRes;
        if (!(valueOf == null || valueOf.intValue() != 0)) {
            valueOf = null;
        }
        if (valueOf != null) {
            leadingSecondaryCustomView = LayoutInflater.from(getContext()).inflate(customViewRes.intValue(), getLeadingSecondaryContainer());
            CopyPasteHelper.setVisible(getLeadingSecondaryContainer(), true);
            updateContainerConstraints();
        }
    }

    public final void setLeadingSecondaryCustomView(final View view) {
        leadingSecondaryCustomView = view;
    }

    public final void setLeadingSecondaryTexAppearance(final Integer textAppearanceRes) {
        if (textAppearanceRes == null) {
            return;
        }
        androidx.core.widget.TextViewCompat.setTextAppearance(getLeadingSecondaryTextView(), textAppearanceRes.intValue());
    }

    /**
     * Mirrors setLeadingPrimaryText with the roles of primary and secondary swapped; the
     * combined-container rule is identical.
     */
    public final void setLeadingSecondaryText(final String text) {
        getLeadingSecondaryTextView().setText(text);
        CopyPasteHelper.setVisible(getLeadingSecondaryTextView(), !(text == null || text.length() == 0));
        View leadingSecondaryContainer = getLeadingSecondaryContainer();
        boolean z = true;
        boolean z2 = text == null || text.length() == 0;
        CopyPasteHelper.setVisible(leadingSecondaryContainer, !z2 || this.leadingSecondaryCustomView != null);
        ConstraintLayout leadingPrimarySecondaryContainer = getLeadingPrimarySecondaryContainer();
        if (getLeadingPrimaryContainer().getVisibility() != 0 && getLeadingSecondaryContainer().getVisibility() != 0) {
            z = false;
        }
        CopyPasteHelper.setVisible(leadingPrimarySecondaryContainer, z);
        updateContainerConstraints();
    }

    public final void setLeadingSecondaryTextColor(final int color) {
        Integer valueOf = Integer.valueOf(color);
        if (!(valueOf.intValue() != 0)) {
            valueOf = null;
        }
        if (valueOf == null) {
            return;
        }
        getLeadingSecondaryTextView().setTextColor(color);
    }

    public final void setLeadingSecondaryTextContentDescription(final String description) {
        getLeadingSecondaryTextView().setContentDescription(description);
    }

    /**
     * With non-empty text the leading container is always shown. With empty text it follows the
     * icon's current visibility, so the result depends on the icon that was set earlier.
     */
    public final void setLeadingText(final String text) {
        getLeadingTextView().setText(text);
        CopyPasteHelper.setVisible(getLeadingTextView(), !(text == null || text.length() == 0));
        View leadingContainer = getLeadingContainer();
        boolean z = true;
        if (text == null || text.length() == 0) {
            z = getLeadingIconView().getVisibility() == 0;
        }
        CopyPasteHelper.setVisible(leadingContainer, z);
    }

    public final void setLeadingTextColor(final int color) {
        Integer valueOf = Integer.valueOf(color);
        if (!(valueOf.intValue() != 0)) {
            valueOf = null;
        }
        if (valueOf == null) {
            return;
        }
        getLeadingTextView().setTextColor(color);
    }

    public final void setLeadingTextContentDescription(final String description) {
        getLeadingTextView().setContentDescription(description);
    }

    /**
     * Stores the mode, then applies the minimum height and padding according to the ordinal. All
     * four dimensions are read on every call, even when the ordinal uses none of them. Any other
     * ordinal changes only the stored mode and keeps the earlier padding and height.
     */
    public final void setListItemType(final Mode listItemType) {
        ListItemAttributes listItemAttributes = componentAttributes;
        listItemAttributes.setMode(listItemType);
        int dimensionPixelSize = getResources().getDimensionPixelSize(DimenRes.list_item_padding);
        int dimensionPixelSize2 = getResources().getDimensionPixelSize(DimenRes.list_item_vertical_padding);
        int dimensionPixelSize3 = getResources().getDimensionPixelSize(DimenRes.list_item_min_height);
        int dimensionPixelSize4 = getResources().getDimensionPixelSize(DimenRes.list_item_secondary_min_height);
        int ordinal = listItemType.ordinal();
        if (ordinal != 0) {
            // Ordinal 1 uses the secondary minimum height, with list_item_padding on the left and
            // right and list_item_vertical_padding on the top and bottom.
            if (ordinal == 1) {
                setMinHeight(dimensionPixelSize4);
                setPadding(dimensionPixelSize, dimensionPixelSize2, dimensionPixelSize, dimensionPixelSize2);
                return;
            }
            return;
        }
        // Ordinal 0 uses list_item_padding on all four sides, then passes the row to
        // CopyPasteHelper.applyItemStyle.
        setMinHeight(dimensionPixelSize3);
        setPadding(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
        CopyPasteHelper.applyItemStyle(this);
    }

    public final void setTrailingIconContentDescription(final String description) {
        getTrailingIconView().setContentDescription(description);
    }

    /**
     * Acts only in INTERACTIVE mode, so the mode must be set first. Unlike setLeadingIconDrawable,
     * resource id 0 returns without hiding an icon shown earlier. A non-zero id shows the icon and
     * rebuilds the constraints.
     */
    public final void setTrailingIconDrawable(final int drawableResId) {
        ListItemAttributes listItemAttributes = componentAttributes;
        if (listItemAttributes.getMode() == Mode.INTERACTIVE) {
            Integer valueOf = Integer.valueOf(drawableResId);
            if (!(valueOf.intValue() != 0)) {
                valueOf = null;
            }
            if (valueOf == null) {
                return;
            }
            valueOf.intValue();
            getTrailingIconView().setImageResource(drawableResId);
            CopyPasteHelper.setVisible(getTrailingIconView(), true);
            updateContainerConstraints();
        }
    }

    /**
     * Follows the same rule as the resource-id overload, with null taking the place of 0.
     */
    public final void setTrailingIconDrawable(final Drawable drawable) {
        ListItemAttributes listItemAttributes = componentAttributes;
        if (listItemAttributes.getMode() == Mode.INTERACTIVE) {
            if (drawable == null) {
                return;
            }
            getTrailingIconView().setImageDrawable(drawable);
            CopyPasteHelper.setVisible(getTrailingIconView(), true);
            updateContainerConstraints();
        }
    }

    public final void setTrailingIconTint(final int color) {
        Integer valueOf = Integer.valueOf(color);
        if (!(valueOf.intValue() != 0)) {
            valueOf = null;
        }
        if (valueOf == null) {
            return;
        }
        androidx.core.widget.ImageViewCompat.setImageTintList(getTrailingIconView(), ColorStateList.valueOf(color));
    }

    /**
     * Follows the same null-or-0 rule and inflation as setLeadingPrimaryCustomLayout, but targets
     * the trailing primary container. The trailing combined container keeps the visibility it
     * already had.
     */
    public final void setTrailingPrimaryCustomLayout(final Integer customViewRes) {
        Integer valueOf = customViewRes;
        if (!(valueOf == null || valueOf.intValue() != 0)) {
            valueOf = null;
        }
        if (valueOf != null) {
            trailingPrimaryCustomView = LayoutInflater.from(getContext()).inflate(customViewRes.intValue(), getTrailingPrimaryContainer());
            CopyPasteHelper.setVisible(getTrailingPrimaryContainer(), true);
            updateContainerConstraints();
        }
    }

    public final void setTrailingPrimaryCustomView(final View view) {
        trailingPrimaryCustomView = view;
    }

    public final void setTrailingPrimaryTexAppearance(final Integer textAppearanceRes) {
        if (textAppearanceRes == null) {
            return;
        }
        androidx.core.widget.TextViewCompat.setTextAppearance(getTrailingPrimaryTextView(), textAppearanceRes.intValue());
    }

    /**
     * Uses the same visibility cascade as setLeadingPrimaryText on the trailing side. Here z
     * starts false and becomes true if either trailing container is VISIBLE, which is the same
     * rule written the other way round.
     */
    public final void setTrailingPrimaryText(final String text) {
        getTrailingPrimaryTextView().setText(text);
        CopyPasteHelper.setVisible(getTrailingPrimaryTextView(), !(text == null || text.length() == 0));
        LinearLayoutCompat trailingPrimaryContainer = getTrailingPrimaryContainer();
        boolean z = false;
        boolean z2 = text == null || text.length() == 0;
        CopyPasteHelper.setVisible(trailingPrimaryContainer, !z2 || this.trailingPrimaryCustomView != null);
        View trailingPrimarySecondaryContainer = getTrailingPrimarySecondaryContainer();
        if (getTrailingPrimaryContainer().getVisibility() == 0 || getTrailingSecondaryContainer().getVisibility() == 0) {
            z = true;
        }
        CopyPasteHelper.setVisible(trailingPrimarySecondaryContainer, z);
        updateContainerConstraints();
    }

    public final void setTrailingPrimaryTextColor(final int color) {
        Integer valueOf = Integer.valueOf(color);
        if (!(valueOf.intValue() != 0)) {
            valueOf = null;
        }
        if (valueOf == null) {
            return;
        }
        getTrailingPrimaryTextView().setTextColor(color);
    }

    public final void setTrailingPrimaryTextContentDescription(final String description) {
        getTrailingPrimaryTextView().setContentDescription(description);
    }

    /**
     * Follows the same null-or-0 rule and inflation as setLeadingPrimaryCustomLayout, but targets
     * the trailing secondary container.
     */
    public final void setTrailingSecondaryCustomLayout(final Integer customViewRes) {
        Integer valueOf = customViewRes;
        if (!(valueOf == null || valueOf.intValue() != 0)) {
            valueOf = null;
        }
        if (valueOf != null) {
            trailingSecondaryCustomView = LayoutInflater.from(getContext()).inflate(customViewRes.intValue(), getTrailingSecondaryContainer());
            CopyPasteHelper.setVisible(getTrailingSecondaryContainer(), true);
            updateContainerConstraints();
        }
    }

    public final void setTrailingSecondaryCustomView(final View view) {
        trailingSecondaryCustomView = view;
    }

    public final void setTrailingSecondaryTexAppearance(final Integer textAppearanceRes) {
        if (textAppearanceRes == null) {
            return;
        }
        androidx.core.widget.TextViewCompat.setTextAppearance(getTrailingSecondaryTextView(), textAppearanceRes.intValue());
    }

    /**
     * Mirrors setTrailingPrimaryText for the secondary row.
     */
    public final void setTrailingSecondaryText(final String text) {
        getTrailingSecondaryTextView().setText(text);
        CopyPasteHelper.setVisible(getTrailingSecondaryTextView(), !(text == null || text.length() == 0));
        LinearLayoutCompat trailingSecondaryContainer = getTrailingSecondaryContainer();
        boolean z = false;
        boolean z2 = text == null || text.length() == 0;
        CopyPasteHelper.setVisible(trailingSecondaryContainer, !z2 || this.trailingSecondaryCustomView != null);
        View trailingPrimarySecondaryContainer = getTrailingPrimarySecondaryContainer();
        if (getTrailingPrimaryContainer().getVisibility() == 0 || getTrailingSecondaryContainer().getVisibility() == 0) {
            z = true;
        }
        CopyPasteHelper.setVisible(trailingPrimarySecondaryContainer, z);
        updateContainerConstraints();
    }

    /**
     * Uses the same rule as the other color setters: 0 leaves the current color unchanged.
     */
    public final void setTrailingSecondaryTextColor(final int color) {
        Integer valueOf = Integer.valueOf(color);
        if (!(valueOf.intValue() != 0)) {
            valueOf = null;
        }
        if (valueOf == null) {
            return;
        }
        getTrailingSecondaryTextView().setTextColor(color);
    }

    public final void setTrailingSecondaryTextContentDescription(final String description) {
        getTrailingSecondaryTextView().setContentDescription(description);
    }

    /**
     * LayoutInflater calls this two-argument constructor when it creates the view from XML. It
     * passes 0 as defStyleAttr.
     */
    public OttoListItemComponent(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
}
