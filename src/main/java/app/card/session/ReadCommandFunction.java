/*
 * Supplies the next container by reading from the session. The reader loop uses it as the
 * generator for generateSequence, so a null read ends reading.
 */
package app.card.session;

import emv.apdu.Container;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReadCommandFunction extends Lambda<Container> implements Function0<Container> {
    public final ReaderSession session;

    public ReadCommandFunction(ReaderSession readerSession) {
        super(0);
        this.session = readerSession;
    }

    @Override
    public final Container invoke() {
        return this.session.read();
    }
}
