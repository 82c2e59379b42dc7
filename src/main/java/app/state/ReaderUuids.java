/*
 * Exposes five fixed UUID constants and a lazily built Logger. Four UUIDs are parsed from strings
 * and one is built from two 64-bit halves, all created once when the class initializes.
 */
package app.state;

import java.util.UUID;
import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;

public final class ReaderUuids {
    private static final Lazy transportLazy = LazyKt.lazy(TransportLoader.INSTANCE);
    private static final UUID baseUuid = new UUID(5009019170844404319L, 3045458486284692145L);
    private static final UUID uuidC = UUID.fromString("5aaa36f3-663e-55dd-fe3b-eea441abf1ae");
    private static final UUID uuidD = UUID.fromString("1fc1aa53-c454-cc24-2a76-e654afec4d9e");
    private static final UUID uuidE = UUID.fromString("c20de3bd-f3ef-40aa-314e-fab34daba1d4");
    private static final UUID uuidF = UUID.fromString("5e5314e2-2f7d-e430-550a-ff025e54feae");
    /**
     * The getters do not follow the field letters: the Pw getter returns uuidF, Tx returns uuidC,
     * Rx returns uuidD and Cn returns uuidE.
     */
    public static final UUID getPwUuid() { return uuidF; }
    public static final UUID getTxUuid() { return uuidC; }
    public static final UUID getRxUuid() { return uuidD; }
    public static final UUID getCnUuid() { return uuidE; }
    public static final UUID getBaseUuid() { return baseUuid; }
    /**
     * Built on first call by TransportLoader, which tags the MirivoReaderV2Transport logger, and
     * reused after that.
     */
    public static final Logger getTransport(Logger.Companion key) { return (Logger) transportLazy.getValue(); }
}
