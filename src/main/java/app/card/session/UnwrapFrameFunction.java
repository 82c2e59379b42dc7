/*
 * Middle stage of the reader loop's sequence: each container read from the session passes through
 * CommandCodec.fixSignedData before it is wrapped into a ResponseAction.
 */
package app.card.session;

import emv.apdu.CommandCodec;
import emv.apdu.Container;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class UnwrapFrameFunction extends Lambda<Container> implements Function1<Container, Container> {
    public static final UnwrapFrameFunction INSTANCE = new UnwrapFrameFunction();

    public UnwrapFrameFunction() {
        super(1);
    }

    @Override
    public final Container invoke(Container it) {
        return CommandCodec.fixSignedData(it);
    }
}
