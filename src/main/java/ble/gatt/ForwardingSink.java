/*
 * Sends frames to a Session on one fixed channel until closed; closing drops the session and runs
 * onClose once.
 */
package ble.gatt;

import androidx.annotation.NonNull;

import app.bluetooth.FrameWriter;
import app.bluetooth.Session;

import app.diagnostics.ByteSource;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ForwardingSink implements FrameWriter {
    private Session sink;
    private final int channel;
    private final Function0<Unit> onClose;
    private final AtomicBoolean closedFlag;

    public ForwardingSink(Session sink, int channel, Function0<Unit> onClose) {
        this.sink = sink;
        this.channel = channel;
        this.onClose = onClose;
        this.closedFlag = new AtomicBoolean(false);
    }

    @Override
    public void writeFrame(@NonNull ByteSource frame) throws IOException {
        // Reading the field into a local means a concurrent close cannot null it between the check
        // and the send.
        Session sink = this.sink;
        if (sink != null) {
            sink.sendFrame(frame, channel);
        }
    }

    @Override
    public void close() {
        // compareAndSet lets only one close call run onClose, even when calls race. After that,
        // writeFrame drops frames without error because sink is null.
        if (closedFlag.compareAndSet(false, true)) {
            this.sink = null;
            onClose.invoke();
        }
    }
}
