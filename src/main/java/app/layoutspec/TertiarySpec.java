/*
 * Fixed LayoutSpec singleton that pairs colorVariantWidth with TextColors.tertiaryHeight.
 * SpecFactory returns it for model ordinal 1 with device color ordinal 2.
 */
package app.layoutspec;

import app.cardreader.ResourceIds;
import app.cardreader.TextColors;

public final class TertiarySpec implements LayoutSpec {

    private static final int width = ResourceIds.colorVariantWidth;

    private static final int height = TextColors.tertiaryHeight;

    public static final TertiarySpec INSTANCE = new TertiarySpec();

    private TertiarySpec() {

    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

}
