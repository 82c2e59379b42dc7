/*
 * Holds five extra-field names; getExtraKeys returns the shared array itself, not a copy.
 */
package app.payment;

/**
 * Names of the extra data fields.
 */
public final class ReaderExtraKeys {
    private static final String[] keys = new String[]{"gratuityAmount", "localUUID", "readerSwVersion", "apiReference", "magnesPaypalClientMetaDataId"};

    public static final String[] getExtraKeys() {
        return keys;
    }
}
