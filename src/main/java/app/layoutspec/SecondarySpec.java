/*
 * Fixed LayoutSpec singleton using ResourceIds.secondaryWidth and TextColors.secondaryHeight.
 * SpecFactory returns it whenever the model ordinal is 0, whatever the device color.
 */
package app.layoutspec;

import app.cardreader.ResourceIds;
import app.cardreader.TextColors;

public final class SecondarySpec implements LayoutSpec {

    private static final int width = ResourceIds.secondaryWidth;

    private static final int height = TextColors.secondaryHeight;

    public static final SecondarySpec INSTANCE = new SecondarySpec();

    private SecondarySpec() {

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
