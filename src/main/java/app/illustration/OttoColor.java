/*
 * Maps each palette color to a fixed numeric id and a color resource, so that a stored or
 * attribute-supplied integer can be turned back into a color with Companion.fromId and then into a
 * resource with getColorRes.
 */
package app.illustration;

import sa.ColorRes;

public enum OttoColor {
    DEFAULT(0, ColorRes.color_default),
    MAGNETIC(1, ColorRes.color_magnetic),
    LILAC(2, ColorRes.color_lilac),
    TURMERIC(3, ColorRes.color_turmeric),
    MINT(4, ColorRes.color_mint),
    SALMON(5, ColorRes.color_salmon);

    public static final Companion Companion = new Companion();
    private final int colorRes;
    private final int id;


    private OttoColor(int id, int num) {
        this.id = id;
        this.colorRes = num;
    }

    public final int getId() {
        return this.id;
    }

    public static final class Companion {
        private Companion() {
        }

        // Falls back to DEFAULT when no color has the given id
        public final OttoColor fromId(int id) {
            OttoColor[] values = OttoColor.values();
            int i = 0;
            OttoColor ottoColor = null;
            while (true) {
                // 6 is the number of constants, so the scan covers all of values(). The ids 0 to 5
                // follow declaration order: for example, fromId(4) stops at MINT, while fromId(9)
                // finds no match.
                if (i >= 6) {
                    break;
                }
                OttoColor ottoColor2 = values[i];
                if (ottoColor2.getId() == id) {
                    ottoColor = ottoColor2;
                    break;
                }
                i++;
            }
            return ottoColor == null ? OttoColor.DEFAULT : ottoColor;
        }
    }

    public final int getColorRes() {
        return this.colorRes;
    }
}
