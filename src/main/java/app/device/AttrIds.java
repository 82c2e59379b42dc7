/*
 * Arrays of attribute resource ids from the app's R class, each with constants naming the position
 * of every entry. For example, attrsSecondIndex2 is 2, the slot of the third id in attrsSecond.
 */
package app.device;

import com.telrirex.vendeya.R;

public final class AttrIds {

    public static final int attrsFirstIndex0 = 0;
    public static final int attrsFirstIndex1 = 1;
    public static final int attrsFirstIndex2 = 2;
    public static final int attrsFirstIndex3 = 3;
    public static final int attrsSecondIndex0 = 0;
    public static final int attrsSecondIndex1 = 1;
    public static final int attrsSecondIndex2 = 2;
    public static final int attrsSecondIndex3 = 3;
    public static final int attrsThirdIndex0 = 0;

    /**
     * Four ids, addressed by attrsFirstIndex0 through attrsFirstIndex3.
     */
    public static final int[] attrsFirst = {
            R.attr.attrsFirstIdx0,
            R.attr.attrsFirstIdx1,
            R.attr.attrsFirstIdx2,
            R.attr.attrsFirstIdx3
    };

    public static final int[] attrsSecond = {
            R.attr.attrsSecondIdx0,
            R.attr.attrsSecondIdx1,
            R.attr.attrsSecondIdx2,
            R.attr.attrsSecondIdx3
    };

    /**
     * One id, addressed by attrsThirdIndex0.
     */
    public static final int[] attrsThird = {
            R.attr.attrsThirdIdx0
    };
}
