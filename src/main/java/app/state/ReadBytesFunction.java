/*
 * Stateless singleton stage in the reader thread's pipeline: each container read from the link is
 * passed through CommandCodec.fixSignedData before it is wrapped as a Response.
 */
package app.state;

import emv.apdu.CommandCodec;
import emv.apdu.Container;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ReadBytesFunction extends Lambda<Container> implements Function1<Container, Container> {
    public static final ReadBytesFunction INSTANCE = new ReadBytesFunction();

    public ReadBytesFunction() {
        super(1);
    }

    @Override
    public final Container invoke(Container container) {
        return CommandCodec.fixSignedData(container);
    }

}
