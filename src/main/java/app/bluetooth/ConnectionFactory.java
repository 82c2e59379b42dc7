/*
 * Creates a connection's parts: a session given a frame-activity callback, a sink channel given a
 * preparation callback, and a frame channel.
 */
package app.bluetooth;

import app.diagnostics.ByteSource;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public interface ConnectionFactory {
    Session createSession(
            Function4<? super Session, ? super ByteSource, ? super Integer, ? super Integer, Boolean> onFrameActivity);

    FrameChannel createSinkChannel(
            Function1<? super FrameChannel, Unit> prepare);

    FrameChannel createFrameChannel(
            boolean allowMultiClient);
}
