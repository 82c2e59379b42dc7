package app.decoder;

import com.google.zxing.NotFoundException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Turns the raw digits of a chunk into GS1 element strings, e.g. "0112345678901231" into
 * "(01)12345678901231". The application-identifier table is zxing's own field parser (package
 * private in zxing core), which this hands the work on to.
 */
final class Pedido {

    private static final Method PARSER;

    static {
        try {
            PARSER = Class.forName("com.google.zxing.oned.rss.expanded.decoders.FieldParser")
                    .getDeclaredMethod("parseFieldsInGeneralPurpose", String.class);
            PARSER.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Pedido() {
    }

    /**
     * Null for an empty chunk; NotFoundException when the digits hold no known identifier or are
     * too short for it.
     */
    static String lookup(String rawInformation) throws NotFoundException {
        try {
            return (String) PARSER.invoke(null, rawInformation);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof NotFoundException) {
                throw (NotFoundException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
