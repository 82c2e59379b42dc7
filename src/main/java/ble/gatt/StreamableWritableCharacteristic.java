/*
 * Adds chunked writing to StreamableReadWriteCharacteristic, so one characteristic can be both
 * streamed from and written to. openStream takes a connection usage and returns a ForwardingSink
 * over a shared Session. The session calls back through WriteValueReference into writeValue, which
 * sends each chunk with writeCharacteristic. onComplete tells the session a write finished, and
 * errors and close go to both the session and the reading side.
 */
package ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.IOException;

import app.bluetooth.ConnectionFactory;
import app.bluetooth.Session;
import app.bluetooth.FrameWriter;
import app.bluetooth.WritableCharacteristic;
import app.diagnostics.ByteSource;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class StreamableWritableCharacteristic extends StreamableReadWriteCharacteristic implements WritableCharacteristic {
    private final int chunkSize;
    private final BluetoothGattCharacteristic characteristic3;
    private final GattConnection connection2;
    /**
     * Created once per characteristic in the constructor and shared by every sink returned from
     * openStream.
     */
    private final Session writer;

    /**
     * Lets the Session call the private writeValue as a four-argument function taking writer,
     * chunk, offset and length, with the boxed offset and length unboxed to int.
     */
    final class WriteValueReference extends FunctionReferenceImpl implements Function4 {

        public WriteValueReference(Object o) {
            super(4, o, StreamableWritableCharacteristic.class, "writeValue", "writeValue(Lcom/zalsavel/payments/android/bluetooth/DataWriter;Lcom/zalsavel/payments/android/core/DataChunk;II)Z", 0);
        }

        @Override
        public Object invoke(Object writer, Object chunk, Object offset, Object length) {
            return this.invokeWriteValue((Session) writer, (ByteSource) chunk, ((Number) offset).intValue(), ((Number) length).intValue());
        }

        public final Boolean invokeWriteValue(Session writer, ByteSource chunk, int offset, int length) {
            return StreamableWritableCharacteristic.writeValue((StreamableWritableCharacteristic) this.receiver, writer, chunk, offset, length);
        }
    }


    /**
     * Bound to the connection rather than to this object, so invoking it calls releaseUsage there.
     */
    final class ReleaseUsageReference extends FunctionReferenceImpl implements Function0 {

        public ReleaseUsageReference(Object o) {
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

    public StreamableWritableCharacteristic(GattConnection connection, BluetoothGattCharacteristic characteristic, ConnectionFactory factory, boolean streamable,
                                            int chunkSize) {
        super(connection, characteristic, factory, streamable);
        this.connection2 = connection;
        this.characteristic3 = characteristic;
        this.chunkSize = chunkSize;
        this.writer = factory.createSession(new WriteValueReference(this));
    }

    public static final boolean writeValue(StreamableWritableCharacteristic instance, Session writer, ByteSource chunk, int offset, int length) {
        return instance.writeValue(writer, chunk, offset, length);
    }

    private final boolean writeValue(Session writer, ByteSource dataChunk, int offset, int length) {
        int writeType;
        // 2 = WRITE_TYPE_DEFAULT (with response), 1 = WRITE_TYPE_NO_RESPONSE
        writeType = (length == dataChunk.getSize()) ? 2 : 1;
        this.connection2.writeCharacteristic(this.characteristic3, dataChunk.copyRange(offset, length), writeType);
        // Every chunk returns false to the session, whatever write type was chosen.
        return false;
    }

    @Override
    public void onComplete() {
        this.writer.finishWriting();
    }

    @Override
    public void close() throws IOException {
        this.writer.close();
        // The write session is closed before the reading channel.
        super.close();
    }

    @Override
    public FrameWriter openStream() {
        // The sink gets a callback to releaseUsage, so the usage acquired on the next line can be
        // released from the sink.
        ForwardingSink forwardingSink = new ForwardingSink(this.writer, this.chunkSize, new ReleaseUsageReference(this.connection2));
        this.connection2.acquireUsage();
        return forwardingSink;
    }

    @Override
    public void onError(Throwable throwable) {
        this.writer.fail(throwable);
        super.onError(throwable);
    }

    public StreamableWritableCharacteristic(GattConnection connection, BluetoothGattCharacteristic characteristic, ConnectionFactory factory, boolean streamable,
                                            int chunkSize, int $mask, DefaultConstructorMarker $constructor_marker) {
        // bit 0x10 of the mask means chunkSize was omitted
        this(connection, characteristic, factory, streamable, (($mask & 0x10) != 0) ? 20 : chunkSize);
    }

}
