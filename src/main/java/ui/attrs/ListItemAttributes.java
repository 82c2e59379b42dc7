/*
 * Reads the ListItemComponent attributes from a TypedArray once, in the constructor, into plain
 * fields that callers read through getters. The four enum-valued attributes arrive as integers and
 * pass through the lookups of Mode, Sizing, Size and Alignment. Resource ids, colors, the weight
 * and the strings are copied with zero or null for missing values. The array is recycled before
 * the constructor returns, so every value has to be read there. equals and hashCode both work on
 * the one array built by values(), so they agree, while toString shows only the held TypedArray.
 */
package ui.attrs;

import android.content.res.TypedArray;

import java.util.Arrays;
import java.util.Objects;

import res.StyleableRes;

public final class ListItemAttributes {
    /**
     * Mode, sizing, size and alignment are non-null after construction: the constructor seeds
     * defaults, and every lookup falls back to a constant.
     */
    private Mode mode;
    private Sizing sizing;
    private Size size;
    private Alignment alignment;
    private float weight;
    /**
     * Text fields are null when their attribute is absent, since TypedArray.getString returns null
     * then.
     */
    private String actionText;
    /**
     * Resource id fields hold 0 when their attribute is absent, which Android never assigns to a
     * real resource.
     */
    private int actionResId;
    private int actionIconResId;
    /**
     * Color fields hold 0 when absent, so a missing color cannot be told apart from an explicit
     * fully transparent one.
     */
    private int actionColor;
    private String labelText;
    private int labelResId;
    private int labelColor;
    private String endText;
    private int endResId;
    private String trailingText;
    private String startLabel;
    private String caption;
    private String startText;
    private int primaryResId;
    private int primaryColor;
    private int secondaryResId;
    private String subtitleText;
    private int tertiaryResId;
    private String footerText;
    private int tertiaryColor;
    private int iconResId;
    private String bodyText;
    private int bodyResId;
    private String secondaryText;
    private int bodyColor;
    private String titleText;
    private String headerText;
    private int secondaryColor;
    private int startResId;
    private int startColor;
    /**
     * Kept only for toString; it is already recycled by the time it runs.
     */
    private final TypedArray typedArray;

    public final Mode getMode() {
        return this.mode;
    }

    public final Sizing getSizing() {
        return this.sizing;
    }

    public final Size getSize() {
        return this.size;
    }

    public final Alignment getAlignment() {
        return this.alignment;
    }

    public final float getWeight() {
        return this.weight;
    }

    public final String getActionText() {
        return this.actionText;
    }

    public final int getActionResId() {
        return this.actionResId;
    }

    public final int getActionIconResId() {
        return this.actionIconResId;
    }

    public final int getActionColor() {
        return this.actionColor;
    }

    public final String getLabelText() {
        return this.labelText;
    }

    public final int getLabelResId() {
        return this.labelResId;
    }

    public final int getLabelColor() {
        return this.labelColor;
    }

    public final String getEndText() {
        return this.endText;
    }

    public final int getEndResId() {
        return this.endResId;
    }

    public final String getTrailingText() {
        return this.trailingText;
    }

    public final String getStartLabel() {
        return this.startLabel;
    }

    public final String getCaption() {
        return this.caption;
    }

    public final String getStartText() {
        return this.startText;
    }

    public final int getPrimaryResId() {
        return this.primaryResId;
    }

    public final int getPrimaryColor() {
        return this.primaryColor;
    }

    public final int getSecondaryResId() {
        return this.secondaryResId;
    }

    public final String getSubtitleText() {
        return this.subtitleText;
    }

    public final int getTertiaryResId() {
        return this.tertiaryResId;
    }

    public final String getFooterText() {
        return this.footerText;
    }

    public final int getTertiaryColor() {
        return this.tertiaryColor;
    }

    public final int getIconResId() {
        return this.iconResId;
    }

    public final String getBodyText() {
        return this.bodyText;
    }

    public final int getBodyResId() {
        return this.bodyResId;
    }

    public final String getSecondaryText() {
        return this.secondaryText;
    }

    public final int getBodyColor() {
        return this.bodyColor;
    }

    public final String getTitleText() {
        return this.titleText;
    }

    public final String getHeaderText() {
        return this.headerText;
    }

    public final int getSecondaryColor() {
        return this.secondaryColor;
    }

    public final int getStartResId() {
        return this.startResId;
    }

    public final int getStartColor() {
        return this.startColor;
    }

    /**
     * Only mode, sizing and alignment have setters; changing them after the object is used as a
     * hash key changes its hashCode.
     */
    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setSizing(Sizing sizing) {
        this.sizing = sizing;
    }

    public final void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    /**
     * Takes over the TypedArray: it must come from the ListItemComponent styleable, whose indices
     * StyleableRes supplies, and the caller must not read or recycle it afterwards.
     */
    public ListItemAttributes(TypedArray attrsTypedArray) {
        this.typedArray = attrsTypedArray;
        // Defaults are set first because each enum's current code doubles as the getInt fallback;
        // an absent mode reads as 1 and resolves to STATIC.
        this.mode = Mode.STATIC;
        this.sizing = Sizing.DEFAULT;
        this.size = Size.MEDIUM;
        this.alignment = Alignment.TOP;
        try {
            TypedArray array = this.typedArray;
            int rawValue = array.getInt(StyleableRes.ListItemComponent_mode, this.mode.getValue());
            // A code no constant has, such as 7, also falls back to STATIC inside the lookup.
            this.mode = Mode.lookup.fromValue(rawValue);
            // Sizing, size and alignment follow the same pattern, with DEFAULT, MEDIUM and TOP as
            // both fallback codes and lookup defaults.
            rawValue = array.getInt(StyleableRes.ListItemComponent_sizing, this.sizing.getValue());
            this.sizing = Sizing.lookup.fromValue(rawValue);
            rawValue = array.getInt(StyleableRes.ListItemComponent_size, this.size.getValue());
            this.size = Size.lookup.fromValue(rawValue);
            rawValue = array.getInt(StyleableRes.ListItemComponent_alignment, this.alignment.getValue());
            this.alignment = Alignment.lookup.fromValue(rawValue);
            // A missing weight reads as 0.0.
            this.weight = this.typedArray.getFloat(StyleableRes.ListItemComponent_weight, 0.0F);
            this.primaryResId = this.typedArray.getResourceId(StyleableRes.ListItemComponent_primaryResId, 0);
            this.primaryColor = this.typedArray.getColor(StyleableRes.ListItemComponent_primaryColor, 0);
            this.titleText = this.typedArray.getString(StyleableRes.ListItemComponent_titleText);
            this.secondaryColor = this.typedArray.getColor(StyleableRes.ListItemComponent_secondaryColor, 0);
            this.subtitleText = this.typedArray.getString(StyleableRes.ListItemComponent_subtitleText);
            this.tertiaryColor = this.typedArray.getColor(StyleableRes.ListItemComponent_tertiaryColor, 0);
            this.tertiaryResId = this.typedArray.getResourceId(StyleableRes.ListItemComponent_tertiaryResId, 0);
            this.secondaryResId = this.typedArray.getResourceId(StyleableRes.ListItemComponent_secondaryResId, 0);
            this.bodyText = this.typedArray.getString(StyleableRes.ListItemComponent_bodyText);
            this.bodyColor = this.typedArray.getColor(StyleableRes.ListItemComponent_bodyColor, 0);
            this.bodyResId = this.typedArray.getResourceId(StyleableRes.ListItemComponent_bodyResId, 0);
            this.iconResId = this.typedArray.getResourceId(StyleableRes.ListItemComponent_iconResId, 0);
            this.labelText = this.typedArray.getString(StyleableRes.ListItemComponent_labelText);
            this.labelColor = this.typedArray.getColor(StyleableRes.ListItemComponent_labelColor, 0);
            this.labelResId = this.typedArray.getResourceId(StyleableRes.ListItemComponent_labelResId, 0);
            this.actionResId = this.typedArray.getResourceId(StyleableRes.ListItemComponent_actionResId, 0);
            this.actionText = this.typedArray.getString(StyleableRes.ListItemComponent_actionText);
            this.actionColor = this.typedArray.getColor(StyleableRes.ListItemComponent_actionColor, 0);
            this.actionIconResId = this.typedArray.getResourceId(StyleableRes.ListItemComponent_actionIconResId, 0);
            this.endResId = this.typedArray.getResourceId(StyleableRes.ListItemComponent_endResId, 0);
            this.startResId = this.typedArray.getResourceId(StyleableRes.ListItemComponent_startResId, 0);
            this.startColor = this.typedArray.getColor(StyleableRes.ListItemComponent_startColor, 0);
            this.startText = this.typedArray.getString(StyleableRes.ListItemComponent_startText);
            this.headerText = this.typedArray.getString(StyleableRes.ListItemComponent_headerText);
            this.footerText = this.typedArray.getString(StyleableRes.ListItemComponent_footerText);
            this.secondaryText = this.typedArray.getString(StyleableRes.ListItemComponent_secondaryText);
            this.endText = this.typedArray.getString(StyleableRes.ListItemComponent_endText);
            this.trailingText = this.typedArray.getString(StyleableRes.ListItemComponent_trailingText);
            this.startLabel = this.typedArray.getString(StyleableRes.ListItemComponent_startLabel);
            this.caption = this.typedArray.getString(StyleableRes.ListItemComponent_caption);
        } finally {
            // Runs even when a read throws, so the array is released either way; nothing may read
            // it after this.
            this.typedArray.recycle();
        }

    }

    @Override
    public boolean equals(Object other) {
        // The same instance is equal without comparing values.
        if (this != other) {
            if (other instanceof ListItemAttributes) {
                // Compares the two value arrays element by element, so instances read from
                // different arrays are equal when every value matches.
                ListItemAttributes attributes = (ListItemAttributes) other;
                // Equality rests on the read values, not on the held TypedArray.
                if (Arrays.equals(this.values(), attributes.values())) {
                    return true;
                }
            }

            // Any other type, including null, is unequal.
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        // Prints only the held array reference, so it shows none of the read values.
        return "OttoListItemComponentAttributes(attrsTypedArray=" + this.typedArray + ")";
    }

    @Override
    public int hashCode() {
        // Hashes the read values to stay consistent with equals.
        return Arrays.hashCode(this.values());
    }

    /**
     * Collects every read field in a fixed order for equals and hashCode; a field left out here is
     * ignored by both. Primitives are boxed, so weight compares by Float.equals, treating NaN as
     * equal to NaN and 0.0 as different from -0.0.
     */
    private Object[] values() {
        return new Object[] {mode, sizing, size, alignment, weight, actionText, actionResId,
                actionIconResId, actionColor, labelText, labelResId, labelColor, endText, endResId,
                trailingText, startLabel, caption, startText, primaryResId, primaryColor,
                secondaryResId, subtitleText, tertiaryResId, footerText, tertiaryColor, iconResId,
                bodyText, bodyResId, secondaryText, bodyColor, titleText, headerText,
                secondaryColor, startResId, startColor};
    }
}
