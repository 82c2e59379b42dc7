/*
 * Defines a value that writes itself into a fixed-width byte field of a command. FACTORY.of wraps
 * a long in BcdLongValue, so a negative value throws there.
 */
package app.cardreader;

public interface ParameterValue {
    public static final ParameterValueFactory FACTORY = ParameterValueFactory.INSTANCE;

    void write(byte[] dst, int offset, int length);

    public final class ParameterValueFactory {
        public static final ParameterValueFactory INSTANCE = new ParameterValueFactory();

        private ParameterValueFactory() {
        }


        public final ParameterValue of(long value) {
            return new BcdLongValue(value);
        }

    }
}
