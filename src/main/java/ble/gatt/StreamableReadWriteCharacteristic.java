/*
 * Exposes a characteristic's notifications as frames that readers take from a FrameChannel.
 * Incoming data arrives through onData and errors through onError, and both go into the channel.
 * One usage counter is shared by all readers. The first openReader acquires the connection and
 * enables notifications, and the close that brings the count back to zero disables them and
 * releases the connection.
 */
package ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import app.bluetooth.ChannelToken;
import app.bluetooth.ConnectionFactory;
import app.bluetooth.FrameChannel;
import app.bluetooth.FrameReader;
import app.bluetooth.CharacteristicChannel;
import app.diagnostics.ByteSource;

public class StreamableReadWriteCharacteristic implements CharacteristicChannel, DataListener {
    /**
     * Number of open reader sessions; 0 means this object has notifications off and holds no
     * connection usage.
     */
    private final AtomicInteger usageCount;
    private final GattConnection connection;
    private final BluetoothGattCharacteristic characteristic;

    private final FrameChannel channel;
    private final boolean streamable;
    private final UUID uuid;

    public StreamableReadWriteCharacteristic(GattConnection connection, BluetoothGattCharacteristic characteristic, ConnectionFactory factory, boolean streamable) {
        this.connection = connection;
        this.characteristic = characteristic;
        this.streamable = streamable;
        this.uuid = characteristic.getUuid();
        this.channel = factory.createFrameChannel(streamable);
        this.usageCount = new AtomicInteger();
    }

    private final void decrementUsage() {
        if (this.usageCount.decrementAndGet() == 0) {
            this.connection.setNotify(this.characteristic, false);
            this.connection.releaseUsage();
        }
    }

    @Override
    public void onComplete() {
        throw new AssertionError("Should never be called");
    }

    @Override
    public final FrameReader openReader() {
        ReaderSession readerSession = new ReaderSession();
        // Only the step from 0 to 1 does setup, so a second reader opened while the first is open
        // shares the notification already enabled.
        if (this.usageCount.incrementAndGet() == 1) {
            this.connection.acquireUsage();
            this.connection.setNotify(this.characteristic, true);
            // An explicit readCharacteristic happens only for streamable characteristics. Otherwise
            // setNotify alone is used.
            if (this.streamable) {
                this.connection.readCharacteristic(this.characteristic);
            }
        }
        return readerSession;
    }

    @Override
    public void close() throws IOException {
        this.channel.close();
    }

    @Override
    public final UUID getUuid() {
        return this.uuid;
    }

    @Override
    public final void onData(byte[] value) {
        // Mask 6 marks the two arguments after value as omitted, so the channel's own defaults
        // apply instead of the zeros passed.
        FrameChannel.DefaultArgs.write(this.channel, value, 0, 0, 6, null);
    }

    @Override
    public void onError(Throwable throwable) {
        this.channel.fail(throwable);
    }

    public final class ReaderSession implements FrameReader {
        private final ChannelToken session = StreamableReadWriteCharacteristic.this.channel.getHolder();

        @Override
        public void close() {
            // The count drops only when the channel accepts this session's token. Closing a
            // session it rejects leaves notifications and connection usage as they are.
            if (StreamableReadWriteCharacteristic.this.channel.accepts(this.session)) {
                StreamableReadWriteCharacteristic.this.decrementUsage();
            }
        }

        @Override
        public ByteSource read() {
            return StreamableReadWriteCharacteristic.this.channel.openStream(this.session);
        }

    }
}
