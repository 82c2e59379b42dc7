/*
 * Implements CharacteristicFactory by building each characteristic wrapper over one GattConnection
 * and one ConnectionFactory, which every created object receives. Writable variants get a Session
 * from the ConnectionFactory for chunked writes, and streamable variants get a FrameChannel for
 * incoming frames.
 */
package ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import app.bluetooth.ConnectionFactory;

public final class CharacteristicFactoryImpl implements CharacteristicFactory {
    /**
     * Every wrapper built here gets this same connection object, so their acquireUsage and
     * releaseUsage calls all go to it.
     */
    private final GattConnection connection;
    private final ConnectionFactory provider;

    @Override
    public DataListener createWritable(BluetoothGattCharacteristic characteristic, int chunkSize) {
        return new WritableCharacteristic(this.connection, characteristic, this.provider, chunkSize);
    }

    @Override
    public DataListener createReadable(BluetoothGattCharacteristic characteristic) {
        return new CharacteristicChannel(this.connection, characteristic, this.provider);
    }

    @Override
    public DataListener createStreamableWritable(BluetoothGattCharacteristic characteristic, boolean streamable, int chunkSize) {
        // Mask 0 marks no argument as omitted, so the given chunkSize is used as it is, with no
        // default of 20.
        return new StreamableWritableCharacteristic(this.connection, characteristic, this.provider, streamable, chunkSize, 0, null);
    }

    @Override
    public DataListener createReadableWriteable(BluetoothGattCharacteristic characteristic, int chunkSize) {
        return new WritableCharacteristicChannel(this.connection, characteristic, this.provider, chunkSize);
    }

    @Override
    public DataListener createStreamable(BluetoothGattCharacteristic characteristic, boolean streamable) {
        // The streamable flag decides whether opening the first reader also calls
        // readCharacteristic.
        return new StreamableReadWriteCharacteristic(this.connection, characteristic, this.provider, streamable);
    }

    public CharacteristicFactoryImpl(GattConnection Connection, ConnectionFactory provider) {
        this.connection = Connection;
        this.provider = provider;
    }
}
