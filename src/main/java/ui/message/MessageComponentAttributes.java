/*
 * Reads a message component's styled attributes from a TypedArray once, in the constructor, into
 * fields the view can query. These cover level, mode, icon and text resources and colors, and
 * seven optional strings. The array is recycled as soon as reading ends, but the reference is
 * kept, and it is the only thing equals, hashCode and toString look at.
 */
package ui.message;

import android.content.res.TypedArray;

import java.util.Objects;

import res.StyleableRes;

public final class MessageComponentAttributes {

    private final TypedArray attrsTypedArray;

    private String caption;

    private String detail;

    private String footer;

    private String link;

    private String message;

    private String title;

    /**
     * The initial level and mode serve as the fallback codes passed to getInt in the constructor,
     * so an absent attribute gives DEFAULT and STATIC.
     */
    private MessageLevel level = MessageLevel.DEFAULT;

    private MessageMode mode = MessageMode.STATIC;
    private int iconColor = 0;
    private int iconResId = 0;
    private int textColor = 0;
    private int textResId = 0;

    private String actionLabel = null;

    public MessageComponentAttributes(TypedArray attrsTypedArray) {
        this.attrsTypedArray = attrsTypedArray;
        // recycle() sits in finally so the TypedArray is returned even if one of the reads throws.
        try {
            // An integer that matches no MessageLevel code, for example 9, becomes DEFAULT through
            // fromCode rather than failing.
            this.level = MessageLevel.INSTANCE.fromCode(attrsTypedArray.getInt(StyleableRes.MessageComponent_level, this.level.getCode()));
            this.mode = MessageMode.Companion.fromCode(attrsTypedArray.getInt(StyleableRes.MessageComponent_mode, this.mode.getCode()));
            // Resource ids and colors fall back to 0 when the attribute is absent.
            this.iconResId = attrsTypedArray.getResourceId(StyleableRes.MessageComponent_iconResId, 0);
            this.iconColor = attrsTypedArray.getColor(StyleableRes.MessageComponent_iconColor, 0);
            this.textResId = attrsTypedArray.getResourceId(StyleableRes.MessageComponent_textResId, 0);
            this.textColor = attrsTypedArray.getColor(StyleableRes.MessageComponent_textColor, 0);
            // getString returns null for any string attribute that is not set, so each string
            // getter may return null.
            this.title = attrsTypedArray.getString(StyleableRes.MessageComponent_title);
            this.message = attrsTypedArray.getString(StyleableRes.MessageComponent_message);
            this.detail = attrsTypedArray.getString(StyleableRes.MessageComponent_detail);
            this.caption = attrsTypedArray.getString(StyleableRes.MessageComponent_caption);
            this.actionLabel = attrsTypedArray.getString(StyleableRes.MessageComponent_actionLabel);
            this.footer = attrsTypedArray.getString(StyleableRes.MessageComponent_footer);
            this.link = attrsTypedArray.getString(StyleableRes.MessageComponent_link);
        } finally {
            attrsTypedArray.recycle();
        }
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final int getTextResId() {
        return this.textResId;
    }

    /**
     * Replaces the level read from the attributes; equals and hashCode do not depend on it.
     */
    public final void setLevel(MessageLevel messageLevel) {
        this.level = messageLevel;
    }

    public final void setMode(MessageMode messageMode) {
        this.mode = messageMode;
    }

    public final String getLink() {
        return this.link;
    }

    public final String getDetail() {
        return this.detail;
    }

    public final int getIconResId() {
        return this.iconResId;
    }

    public final int getIconColor() {
        return this.iconColor;
    }

    public final String getFooter() {
        return this.footer;
    }

    public final String getMessage() {
        return this.message;
    }

    public final MessageLevel getLevel() {
        return this.level;
    }

    public final String getActionLabel() {
        return this.actionLabel;
    }

    public final String getTitle() {
        return this.title;
    }

    public final MessageMode getMode() {
        return this.mode;
    }

    public final String getCaption() {
        return this.caption;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MessageComponentAttributes)) {
            return false;
        }
        // Two instances are equal only when their TypedArray fields are equal per Objects.equals,
        // whatever their parsed or later-set values.
        return Objects.equals(this.attrsTypedArray, ((MessageComponentAttributes) other).attrsTypedArray);
    }

    @Override
    public int hashCode() {
        TypedArray typedArray = this.attrsTypedArray;
        return typedArray != null ? typedArray.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SampleMessageComponentAttr(attrsTypedArray=" + this.attrsTypedArray + ")";
    }
}
