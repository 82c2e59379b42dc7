/*
 * Returns true only when the font scale is above 1.0; for example, 1.15 gives true and exactly 1.0
 * gives false.
 */
package app.settings2;

import android.content.Context;

public final class FontScaleUtil {
    public static final boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale > 1.0f;
    }
}
