/*
 * Integer ids of three theme attributes, held as fixed constants.
 */
package app.resources.ids;

public final class AttrRes {

    public static final int primaryAttr = 0x7f040002;
    public static final int secondaryAttr = 0x7f040003;
    public static final int accentAttr = 0x7f040009;
}
