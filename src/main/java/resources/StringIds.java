package resources;

/**
 * Not compile-time constants, because the static block sets them, so other classes read them at
 * run time.
 */
public final class StringIds {
    public static final int stringA;
    public static final int stringB;
    public static final int stringC;
    public static final int stringD;

    static {
        stringA = 2131886092;
        stringB = 2131886439;
        stringC = 2131886700;
        stringD = 2131886701;
    }
}
