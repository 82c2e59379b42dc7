/*
 * Holds one shared instance, built in the static initializer; the private constructor stops other
 * code from creating more.
 */
package app.cardreader;

public final class EmptyParameterValue implements ColorScheme {
    public static final EmptyParameterValue INSTANCE;

    private EmptyParameterValue() {
    }

    static {
        EmptyParameterValue emptyParameterValue;
        emptyParameterValue = new EmptyParameterValue();
        INSTANCE = emptyParameterValue;
    }
}
