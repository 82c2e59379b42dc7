/*
 * Collects integer resource identifiers: three are assigned literal values in the static
 * initializer, and three are taken from the generated R string table.
 */
package app.cardreader;

import com.telrirex.vendeya.R;

public final class ResourceIds {
    public static final int FIRST;
    public static final int SECOND;
    public static final int THIRD;
    // model names the layout specs read (app.layoutspec)
    public static final int primaryWidth = R.string.readers_primaryWidth;
    public static final int secondaryWidth = R.string.readers_secondaryWidth;
    public static final int colorVariantWidth = R.string.readers_colorVariantWidth;

    static {
        // Fixed literals, so unlike the R-based fields above they do not follow regenerated
        // resource tables.
        FIRST = 2131820711;
        SECOND = 2131820712;
        THIRD = 2131820713;
    }
}
