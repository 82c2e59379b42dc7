/*
 * Holds one shared ItemIndex built from the screen's title resource.
 */
package ui.scan;

import activation.ItemIndex;

import resources.ScreenRes;

public final class DefaultStyleHolder {

    private static final ItemIndex DEFAULT_STYLE = new ItemIndex(ScreenRes.title);

    public static ItemIndex getDefaultStyle() {
        return DEFAULT_STYLE;
    }
}
