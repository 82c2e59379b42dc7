/*
 * Maps a MirivoModel to one of five LayoutSpec singletons by enum ordinal, and for one model it
 * also uses a DeviceColor. Because the choice goes by ordinal, reordering the constants of either
 * enum changes the result.
 */
package app.layoutspec;

import app.cardreader.MirivoModel;
import app.cardreader.DeviceColor;

import kotlin.NoWhenBranchMatchedException;

public final class SpecFactory {

    public static final LayoutSpec selectSpec(MirivoModel model, DeviceColor deviceColor) {
        LayoutSpec spec;

            // Ordinal 0 gives SecondarySpec and 2 gives PrimarySpec, while any ordinal other than
            // 0, 1 or 2 throws. A null model fails here.
            int ordinal = model.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        spec = PrimarySpec.INSTANCE;
                    } else {
                        throw new NoWhenBranchMatchedException();
                    }
                } else {
                    int ordinal2 = deviceColor.ordinal();
                    spec = (ordinal2 != 2) ? (ordinal2 != 3) ? QuinarySpec.INSTANCE : QuaternarySpec.INSTANCE : TertiarySpec.INSTANCE;
                }
            } else {
                spec = SecondarySpec.INSTANCE;
            }

        return spec;
    }

}
