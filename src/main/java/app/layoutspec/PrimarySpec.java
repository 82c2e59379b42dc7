/*
 * Fixed LayoutSpec singleton. Its width comes from ResourceIds.primaryWidth and its height from
 * TextColors.primaryHeight, and SpecFactory returns it for model ordinal 2.
 */
package app.layoutspec;

import app.cardreader.ResourceIds;
import app.cardreader.TextColors;

public final class PrimarySpec implements LayoutSpec {

    private static final int width = ResourceIds.primaryWidth;

    private static final int height = TextColors.primaryHeight;

    public static final PrimarySpec INSTANCE = new PrimarySpec();

    private PrimarySpec() {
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
