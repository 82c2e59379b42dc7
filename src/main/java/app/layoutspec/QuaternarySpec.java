/*
 * Fixed LayoutSpec singleton that pairs the shared colorVariantWidth with
 * TextColors.quaternaryHeight. SpecFactory returns it for model ordinal 1 with device color
 * ordinal 3.
 */
package app.layoutspec;

import app.cardreader.ResourceIds;
import app.cardreader.TextColors;

public final class QuaternarySpec implements LayoutSpec {

    private static final int width = ResourceIds.colorVariantWidth;

    private static final int height = TextColors.quaternaryHeight;

    public static final QuaternarySpec INSTANCE = new QuaternarySpec();

    private QuaternarySpec() {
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
