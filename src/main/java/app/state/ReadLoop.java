/*
 * Generator for the reader thread's sequence: each invoke reads one container from the wrapped
 * reader, and a null return ends generateSequence.
 */
package app.state;

import emv.apdu.Container;
import emv.apdu.ContainerStreamReader;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReadLoop extends Lambda<Container> implements Function0<Container> {
    public final ContainerStreamReader reader;

    public ReadLoop(ContainerStreamReader reader) {
        super(0);
        this.reader = reader;
    }

    @Override
    public final Container invoke() {
        return reader.read();
    }

}
