/*
 * Creates DataListener objects that wrap a GATT characteristic as a readable, writable, streamable
 * or combined channel. The nested helpers let a caller leave out chunkSize. A set bit in the mask
 * replaces chunkSize with 20 before the call is passed to the interface method on the given
 * factory. A non-null trailing argument is rejected with UnsupportedOperationException.
 */
package ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

public interface CharacteristicFactory {

    final class CharacteristicFactoryDefaults {
        /**
         * Bit 0x2 of the mask marks chunkSize as omitted. For example, mask 2 with chunkSize 0
         * calls createReadableWriteable(receiver, 20), while mask 0 passes chunkSize as given.
         */
        public static DataListener createReadableWriteable(CharacteristicFactory object, BluetoothGattCharacteristic receiver, int chunkSize, int $mask, Object object2) {
            if (object2 != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createReadableWriteable");
            if ((2 & $mask) != 0) {
                chunkSize = 20;
            }
            return object.createReadableWriteable(receiver, chunkSize);
        }

        /**
         * Here chunkSize is the third argument, so its flag is bit 0x4; streamable is always
         * passed through unchanged.
         */
        public static DataListener createStreamableWritable(CharacteristicFactory characteristicFactory, BluetoothGattCharacteristic receiver, boolean streamable, int chunkSize, int $mask, Object object) {
            if (object != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createStreamableWritable");
            if ((4 & $mask) != 0) {
                chunkSize = 20;
            }
            return characteristicFactory.createStreamableWritable(receiver, streamable, chunkSize);
        }

        /**
         * Same rule as createReadableWriteable: mask 2 substitutes 20 for chunkSize, and any other
         * mask without bit 0x2 keeps the caller's value.
         */
        public static DataListener createWritable(CharacteristicFactory object, BluetoothGattCharacteristic receiver, int chunkSize, int $mask, Object object2) {
            if (object2 != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createWritable");
            if ((2 & $mask) != 0) {
                chunkSize = 20;
            }
            return object.createWritable(receiver, chunkSize);
        }
    }

    DataListener createWritable(BluetoothGattCharacteristic bluetoothGattCharacteristic, int chunkSize);

    DataListener createReadable(BluetoothGattCharacteristic bluetoothGattCharacteristic);

    DataListener createStreamableWritable(BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean streamable, int chunkSize);

    DataListener createReadableWriteable(BluetoothGattCharacteristic bluetoothGattCharacteristic, int chunkSize$default);

    DataListener createStreamable(BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean streamable);
}
