package resources;

/**
 * Assigned in a static block, so callers read these at run time rather than copying the numbers
 * in.
 */
public final class LayoutIds {
    public static final int layoutA;
    public static final int layoutB;

    static {
        layoutA = 2130968584;
        layoutB = 2130968585;
    }
}
