/*
 * Wraps a characteristic that is only written to. openStream returns a ForwardingSink built with
 * chunkSize over a shared Session. The session calls writeValue back for each chunk, and
 * writeValue writes it with writeCharacteristic. onComplete and onError feed write completion and
 * failures into the session. This class never enables notifications, so onData throws.
 */
package ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.IOException;
import java.util.UUID;

import app.bluetooth.ConnectionFactory;
import app.bluetooth.Session;
import app.bluetooth.FrameWriter;
import app.bluetooth.FrameWriter;
import app.diagnostics.ByteSource;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class WritableCharacteristic implements app.bluetooth.WritableCharacteristic, DataListener {
    private final int chunkSize;
    private final BluetoothGattCharacteristic characteristic;
    private final GattConnection connection;
    /**
     * One session serves every stream opened here; close and failures apply to it as a whole.
     */
    private final Session writer;
    private final UUID uuid;

    final class WriteValueReference extends FunctionReferenceImpl implements Function4 {

        public WriteValueReference(Object o) {
            super(4, o, WritableCharacteristic.class, "writeValue", "writeValue(Lcom/zalsavel/payments/android/bluetooth/DataWriter;Lcom/zalsavel/payments/android/core/DataChunk;II)Z", 0);
        }

        @Override
        public Object invoke(Object writer, Object chunk, Object offset, Object length) {
            return this.invokeWriteValue((Session) writer, (ByteSource) chunk, ((Number) offset).intValue(), ((Number) length).intValue());
        }

        public final Boolean invokeWriteValue(Session writer, ByteSource chunk, int offset, int length) {
            return WritableCharacteristic.writeValue((WritableCharacteristic) this.receiver, writer, chunk, offset, length);
        }
    }

    /**
     * Static unlike WriteValueReference, because it is bound to the connection rather than to this
     * object.
     */
    static final class ReleaseUsageReference extends FunctionReferenceImpl implements Function0 {

        ReleaseUsageReference(Object o) {
            super(0, o, GattConnection.class, "releaseUsage", "releaseUsage()V", 0);
        }

        @Override
        public Object invoke() {
            this.invokeReleaseUsage();
            return Unit.INSTANCE;
        }

        public final void invokeReleaseUsage() {
            ((GattConnection) this.receiver).releaseUsage();
        }
    }

    public WritableCharacteristic(GattConnection Connection, BluetoothGattCharacteristic characteristic, ConnectionFactory factory, int chunkSize) {
        this.connection = Connection;
        this.characteristic = characteristic;
        this.chunkSize = chunkSize;
        this.uuid = this.characteristic.getUuid();
        this.writer = factory.createSession(new WriteValueReference(this));
    }

    public static final boolean writeValue(WritableCharacteristic instance, Session writer, ByteSource chunk, int offset, int length) {
        return instance.writeValue(writer, chunk, offset, length);
    }

    private final boolean writeValue(Session writer, ByteSource dataChunk, int offset, int length) {
        int writeType;
        // 2 = WRITE_TYPE_DEFAULT (with response), 1 = WRITE_TYPE_NO_RESPONSE
        writeType = (length == dataChunk.getSize()) ? 2 : 1;
        this.connection.writeCharacteristic(this.characteristic, dataChunk.copyRange(offset, length), writeType);
        return false;
    }

    @Override
    public void onComplete() {
        this.writer.finishWriting();
    }

    @Override
    public void close() throws IOException {
        this.writer.close();
    }

    @Override
    public UUID getUuid() {
        return this.uuid;
    }

    @Override
    public FrameWriter openStream() {
        ForwardingSink forwardingSink = new ForwardingSink(this.writer, this.chunkSize,  new ReleaseUsageReference(this.connection));
        // Usage is taken after the sink is built, so a failure while constructing the sink leaves
        // the count unchanged; the sink holds the matching release callback.
        this.connection.acquireUsage();
        return forwardingSink;
    }

    @Override
    public void onData(byte[] value) {
        throw new AssertionError("Should never be called");
    }

    @Override
    public void onError(Throwable throwable) {
        // Unlike the streamable variant there is no reading channel, so only the session is
        // failed.
        this.writer.fail(throwable);
    }
}
