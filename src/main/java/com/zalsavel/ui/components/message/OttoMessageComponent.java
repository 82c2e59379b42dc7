/*
 * Builds a message banner by inflating the o_message layout into this ConstraintLayout and filling
 * in its title, description and two icons from XML attributes. The constructor first reads the
 * styled attributes into a MessageComponentAttributes object, then inflates the children, and only
 * then applies the values, because every setter finds its child view by id. Mode and level live in
 * that shared object. The public style setters store them there, and the private apply methods
 * read the stored mode to choose the static or interactive background drawable, then set the icon
 * tints and text colors.
 */
package com.zalsavel.ui.components.message;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ImageViewCompat;

import androidx.appcompat.content.res.AppCompatResources;

import ui.message.MessageComponentAttributes;
import ui.message.MessageLevel;
import ui.message.MessageMode;

import com.telrirex.vendeya.R;

import util.CopyPasteHelper;

/**
 * A ConstraintLayout that displays a message with a title, a description, a leading icon and a trailing icon.
 *
 * The message is shown either as a static or as an interactive message; interactive messages are raised with an elevation.
 * Each of them can be shown in one of several styles.
 */
public final class OttoMessageComponent extends ConstraintLayout {

    /**
     * Holds the mode, level, icons, colors and texts read from XML. It is created in
     * readAttributes and updated by the style setters, and every apply method reads its mode.
     */
    private MessageComponentAttributes componentAttributes;

    public OttoMessageComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The steps must stay in this order: applyAttributes needs componentAttributes to exist, and
     * it needs the inflated children, or each findViewById-based getter would find nothing.
     */
    public OttoMessageComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        inflateLayout(context);
        applyAttributes();
    }

    private void inflateLayout(final Context context) {
        // The inflated children are attached directly to this view as their parent, so the ids
        // used by the getters resolve inside this component.
        inflate(context, R.layout.o_message, this);
    }

    private void readAttributes(final AttributeSet attrs) {
        // Resolves the attributes declared for OttoMessageComponent from the XML set and builds
        // MessageComponentAttributes from the resulting TypedArray.
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.OttoMessageComponent);
        componentAttributes = new MessageComponentAttributes(attributes);
    }

    private void applyAttributes() {
        // The style is applied before the individual tints. A nonzero icon color from XML, set
        // just after, therefore overrides the tint the level chose, while a 0 color leaves the
        // level's tint in place.
        setMessageTypeAndStyle(
                componentAttributes.getMode(),
                componentAttributes.getLevel()
        );
        setLeadingMessageIconDrawable(componentAttributes.getIconResId());
        setLeadingMessageIconTint(componentAttributes.getIconColor());
        setTrailingMessageIconDrawable(componentAttributes.getTextResId());
        setTrailingMessageIconTint(componentAttributes.getTextColor());
        setMessageTitleText(componentAttributes.getTitle());
        setMessageDescriptionText(componentAttributes.getMessage());
        setLeadingMessageIconContentDescription(componentAttributes.getDetail());
        setTrainlingMessageIconContentDescription(componentAttributes.getCaption());
        setMessageTitleContentDescription(componentAttributes.getActionLabel());
        setMessageDescriptionContentDescription(componentAttributes.getFooter());
        setMessageGroupContentDescription(componentAttributes.getLink());
    }

    private void applyDefaultStyle() {
        // The background drawable follows the mode already stored in componentAttributes, not
        // which style setter called this, so the stored mode must be set first.
        setMessageStyleDrawable(componentAttributes.getMode() == MessageMode.STATIC ? R.drawable.o_static_message_style_default : R.drawable.o_interactive_message_style_default);
        applyIconAndTextTint(ResourcesCompat.getColor(getResources(), R.color.izo_neutral_95, null), R.color.izo_neutral_5);
    }

    private void applyHighlightStyle() {
        setMessageStyleDrawable(componentAttributes.getMode() == MessageMode.STATIC ? R.drawable.o_static_message_style_highlight : R.drawable.o_interactive_message_style_highlight);
        applyIconAndTextTint(ResourcesCompat.getColor(getResources(), R.color.izo_discover_85, null), R.color.izo_discover_5);
    }

    private void applyEmphasisStyle() {
        setMessageStyleDrawable(componentAttributes.getMode() == MessageMode.STATIC ? R.drawable.o_static_message_style_emphasis : R.drawable.o_interactive_message_style_emphasis);
        applyIconAndTextTint(ResourcesCompat.getColor(getResources(), R.color.izo_primary_85, null), R.color.izo_primary_5);
    }

    private void applyCriticalStyle() {
        setMessageStyleDrawable(componentAttributes.getMode() == MessageMode.STATIC ? R.drawable.o_static_message_style_critical : R.drawable.o_interactive_message_style_critical);
        applyIconAndTextTint(ResourcesCompat.getColor(getResources(), R.color.izo_critical_85, null), R.color.izo_critical_5);
    }

    /**
     * iconTint is an already resolved color value, while textColor is a color resource id that
     * setMessageTextColor resolves into a ColorStateList. Swapping the two kinds would give wrong
     * colors.
     */
    private void applyIconAndTextTint(final int iconTint, final int textColor) {
        setLeadingMessageIconTint(iconTint);
        setTrailingMessageIconTint(iconTint);
        setMessageTextColor(textColor);
    }

    private void applySubtleStyle() {
        setMessageStyleDrawable(componentAttributes.getMode() == MessageMode.STATIC ? R.drawable.o_static_message_style_subtle : R.drawable.o_interactive_message_style_subtle);
        applyIconAndTextTint(ResourcesCompat.getColor(getResources(), R.color.izo_neutral_60, null), R.color.izo_neutral_40);
    }

    private void setMessageStyleDrawable(final int styleAttributes) {
        // Replaces the whole background of this layout with the drawable resource for the chosen
        // mode and level.
        setBackground(AppCompatResources.getDrawable(getContext(), styleAttributes));
    }

    private void setMessageTextColor(final int messageStyleAttributes) {
        // Title and description always get the same color list, resolved through
        // AppCompatResources from the resource id passed in.
        getMessageTitleView().setTextColor(AppCompatResources.getColorStateList(getContext(), messageStyleAttributes));
        getMessageDescriptionView().setTextColor(AppCompatResources.getColorStateList(getContext(), messageStyleAttributes));
    }

    /**
     * Both values are stored before styling because the apply methods read the mode back from
     * componentAttributes. A mode whose ordinal is neither 0 nor 1 is stored, but no style is
     * drawn for it.
     */
    public final void setMessageTypeAndStyle(final MessageMode messageType, final MessageLevel messageStyle) {
        componentAttributes.setMode(messageType);
        componentAttributes.setLevel(messageStyle);
        // The first declared mode is shown as static, the second as interactive.
        switch (messageType.ordinal()) {
            case 0:
                setStaticMessageStyle(messageStyle);
                break;
            case 1:
                setInteractiveMessageStyle(messageStyle);
                break;
        }
    }

    public final ImageView getLeadingMessageIconView() {
        // The view is looked up by id on each call rather than cached, so before inflation the
        // lookup finds nothing.
        return findViewById(R.id.leading_message_icon);
    }

    public final TextView getMessageDescriptionView() {
        return findViewById(R.id.message_description);
    }

    public final ConstraintLayout getMessageTextBox() {
        return findViewById(R.id.message_text_box);
    }

    public final TextView getMessageTitleView() {
        return findViewById(R.id.message_title);
    }

    public final ImageView getTrailingMessageIconView() {
        return findViewById(R.id.trailing_message_icon);
    }

    public final void setInteractiveMessageStyle(final MessageLevel messageStyle) {
        componentAttributes.setLevel(messageStyle);
        // Interactive messages are raised by the izi_elevation_1 dimension, converted to pixels by
        // getDimension, before the level-specific colors are applied.
        setElevation(getResources().getDimension(R.dimen.izi_elevation_1));
        // Styles are picked by the declaration order of the level.
        switch (messageStyle.ordinal()) {
            case 0:
                applyDefaultStyle();
                break;
            case 1:
                applyEmphasisStyle();
                break;
            case 2:
                applyCriticalStyle();
                break;
            case 3:
                applySubtleStyle();
                break;
            case 4:
                applyHighlightStyle();
                break;
        }
    }

    public final void setLeadingMessageIconContentDescription(final String text) {
        getLeadingMessageIconView().setContentDescription(text);
    }

    public final void setLeadingMessageIconDrawable(final int resId) {
        getLeadingMessageIconView().setImageResource(resId);
        // The icon is made visible only for a nonzero resource id, so passing 0 hides it.
        CopyPasteHelper.setVisible(getLeadingMessageIconView(), resId != 0);
        // When the icon is gone, the text box's left padding becomes the izi_space_12 dimension in
        // pixels, while its top, right and bottom padding stay as they are.
        if (getLeadingMessageIconView().getVisibility() == View.GONE) {
            getMessageTextBox().setPadding(getResources().getDimensionPixelSize(R.dimen.izi_space_12), getMessageTextBox().getPaddingTop(), getMessageTextBox().getPaddingRight(), getMessageTextBox().getPaddingBottom());
        }
    }

    public final void setLeadingMessageIconTint(final int messageStyleAttributes) {
        // A value of 0 means no tint, and the current tint list stays. For example, an icon color
        // of 0 from XML keeps whatever tint the style set. Any other int is taken as a packed
        // color and becomes a single-color tint list.
        Integer num = (messageStyleAttributes != 0) ? messageStyleAttributes : null;
        if (num != null) {
            int nonNullTint = num;
            ImageViewCompat.setImageTintList(getLeadingMessageIconView(), ColorStateList.valueOf(nonNullTint));
        }
    }

    public final void setMessageDescriptionContentDescription(final String text) {
        getMessageDescriptionView().setContentDescription(text);
    }

    public final void setMessageDescriptionText(final String text) {
        getMessageDescriptionView().setText(text);
        // The description is shown only for non-null, non-empty text. For example, "" or null
        // hides it, though it is still passed to setText.
        CopyPasteHelper.setVisible(getMessageDescriptionView(), !(text == null || text.length() == 0));
    }

    public final void setMessageGroupContentDescription(final String contentDescription) {
        // The description is set on the whole component rather than on a child, so it describes
        // the message as one group.
        setContentDescription(contentDescription);
    }

    public final void setMessageTitleContentDescription(final String text) {
        getMessageTitleView().setContentDescription(text);
    }

    public final void setMessageTitleText(final String text) {
        getMessageTitleView().setText(text);
        // Same visibility rule as the description: null or empty text hides the title.
        CopyPasteHelper.setVisible(getMessageTitleView(), !(text == null || text.length() == 0));
    }

    public final void setStaticMessageStyle(final MessageLevel messageStyle) {
        // Unlike the interactive setter, this one does not set elevation. The drawable still
        // follows the mode stored in componentAttributes.
        componentAttributes.setLevel(messageStyle);
        // Styles are picked by the declaration order of the level.
        switch (messageStyle.ordinal()) {
            case 0:
                applyDefaultStyle();
                break;
            case 1:
                applyEmphasisStyle();
                break;
            case 2:
                applyCriticalStyle();
                break;
            case 3:
                applySubtleStyle();
                break;
            case 4:
                applyHighlightStyle();
                break;
        }
    }

    public final void setTrailingMessageIconDrawable(final int resId) {
        getTrailingMessageIconView().setImageResource(resId);
        CopyPasteHelper.setVisible(getTrailingMessageIconView(), resId != 0);
        if (getTrailingMessageIconView().getVisibility() == View.GONE) {
            // Mirrors the leading case: only the right padding becomes izi_space_12 when the
            // trailing icon is gone.
            getMessageTextBox().setPadding(getMessageTextBox().getPaddingLeft(), getMessageTextBox().getPaddingTop(), getResources().getDimensionPixelSize(R.dimen.izi_space_12), getMessageTextBox().getPaddingBottom());
        }
    }

    public final void setTrailingMessageIconTint(final int messageStyleAttributes) {
        // Follows the same rule as the leading tint: 0 leaves the current tint unchanged.
        Integer num = (messageStyleAttributes != 0) ? messageStyleAttributes : null;
        if (num != null) {
            int nonNullTint = num;
            ImageViewCompat.setImageTintList(getTrailingMessageIconView(), ColorStateList.valueOf(nonNullTint));
        }
    }

    public final void setTrainlingMessageIconContentDescription(final String text) {
        getTrailingMessageIconView().setContentDescription(text);
    }
}
