/*
 * Exposes one shared ItemIndex, built once from ButtonIds.title at class load and returned on
 * every call.
 */
package app.ui2;

import activation.ItemIndex;
import resources.ButtonIds;

public final class DefaultStyle {
    private static final ItemIndex DEFAULT_STYLE_ID = new ItemIndex(ButtonIds.title);

    public static final ItemIndex getDefaultStyleId() {
        return DEFAULT_STYLE_ID;
    }
}
