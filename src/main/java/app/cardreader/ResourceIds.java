package app.cardreader;

/**
 * Plain int constants set once in the static block; the three are consecutive.
 */
public final class ResourceIds {
    public static final int FIRST;
    public static final int SECOND;
    public static final int THIRD;

    static {
        FIRST = 2131820711;
        SECOND = 2131820712;
        THIRD = 2131820713;
    }
}
