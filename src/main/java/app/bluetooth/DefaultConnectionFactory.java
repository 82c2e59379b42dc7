/*
 * Default factory: each method passes its argument straight to a fixed implementation class.
 */
package app.bluetooth;

import app.diagnostics.ByteSource;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class DefaultConnectionFactory implements ConnectionFactory {
    @Override
    public Session createSession(
            final Function4<? super Session, ? super ByteSource, ? super Integer, ? super Integer, Boolean> onFrameActivity) {
        return new BufferedSession(onFrameActivity);
    }

    @Override
    public FrameChannel createSinkChannel(final Function1<? super FrameChannel, Unit> prepare) {
        return new SinkChannel(prepare);
    }

    @Override
    public FrameChannel createFrameChannel(final boolean allowMultiClient) {
        // The multi-client flag is passed on together with the constant arguments 0, 2 and null,
        // unchanged.
        return new FrameChannelImpl(allowMultiClient, 0, 2, null);
    }
}
