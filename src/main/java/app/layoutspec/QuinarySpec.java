/*
 * Fixed LayoutSpec singleton that pairs colorVariantWidth with TextColors.quinaryHeight.
 * SpecFactory falls back to it for model ordinal 1 when the color ordinal is neither 2 nor 3.
 */
package app.layoutspec;

import app.cardreader.ResourceIds;
import app.cardreader.TextColors;

public final class QuinarySpec implements LayoutSpec {

    private static final int width = ResourceIds.colorVariantWidth;

    private static final int height = TextColors.quinaryHeight;

    public static final QuinarySpec INSTANCE = new QuinarySpec();

    private QuinarySpec() {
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
