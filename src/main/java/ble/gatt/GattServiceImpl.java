/*
 * Wraps a GATT service by turning each characteristic into a DataListener, chosen from its
 * property bits once at construction. Incoming values, completion and errors are then routed to
 * the first listener with a matching UUID, and close closes every listener. getServices exposes
 * the same listeners typed as Identified.
 */
package ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;

import app.bluetooth.Identified;

import kotlin.collections.CollectionsKt;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

import kotlin.sequences.SequencesKt;

public final class GattServiceImpl implements GattServiceHandle {
    
    @NonNull
    private final UUID uuid;
    @NonNull
    private final List<DataListener> characteristics;

    @NonNull
    private final CharacteristicFactory characteristicFactory;

    public GattServiceImpl(@NonNull BluetoothGattService service,
                    @NonNull CharacteristicFactory characteristicFactory) {
        this.characteristicFactory = characteristicFactory;
        this.uuid = service.getUuid();
        this.characteristics = SequencesKt.toList(SequencesKt.mapNotNull(CollectionsKt.asSequence(service.getCharacteristics()),
                it -> {
                    // Computed once per characteristic; the streamable kinds receive !indicate, so
                    // a characteristic with the indicate property gets false there.
                    boolean indicate = (it.getProperties() &
                            BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;

                    DataListener characteristic = null;
                    // The branches go from most to fewest properties, and the first full match
                    // wins. READ|WRITE|NOTIFY gives a streamable writable, READ|NOTIFY a
                    // streamable and READ|WRITE a readable-writable. WRITE|NOTIFY falls to the
                    // write-only branch, and NOTIFY alone returns null, which mapNotNull drops.
                    if (BitFlags.hasFlags(it.getProperties(),
                            BluetoothGattCharacteristic.PROPERTY_READ |
                            BluetoothGattCharacteristic.PROPERTY_WRITE |
                            BluetoothGattCharacteristic.PROPERTY_NOTIFY)) {
                        characteristic = CharacteristicFactory.CharacteristicFactoryDefaults.createStreamableWritable(
                                characteristicFactory, it, !indicate, 0, 4, null);
                    } else if (BitFlags.hasFlags(it.getProperties(),
                            BluetoothGattCharacteristic.PROPERTY_READ |
                            BluetoothGattCharacteristic.PROPERTY_NOTIFY)) {
                        characteristic = characteristicFactory.createStreamable(it, !indicate);
                    } else if (BitFlags.hasFlags(it.getProperties(),
                            BluetoothGattCharacteristic.PROPERTY_READ |
                            BluetoothGattCharacteristic.PROPERTY_WRITE)) {
                        characteristic = CharacteristicFactory.CharacteristicFactoryDefaults.createReadableWriteable(
                                characteristicFactory, it, 0, 2, null);
                    }else if (BitFlags.hasFlags(it.getProperties(),
                            BluetoothGattCharacteristic.PROPERTY_WRITE)) {
                        characteristic = CharacteristicFactory.CharacteristicFactoryDefaults.createWritable(
                                characteristicFactory, it, 0, 2, null);
                    } else if (BitFlags.hasFlags(it.getProperties(),
                            BluetoothGattCharacteristic.PROPERTY_READ)) {
                        characteristic = characteristicFactory.createReadable(it);
                    }

                    return characteristic;
                }));

    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public List<Identified> getServices() {
        // The raw double cast returns the same list object typed as List<Identified>, not a copy.
        return (List<Identified>) (List) characteristics;
    }


    @Override
    public void deliverValue(UUID uuid, byte[] value) {
        DataListener characteristic = null;
        for (DataListener candidate : characteristics) {
            if (Intrinsics.areEqual(candidate.getUuid(), uuid)) {
                characteristic = candidate;
                break;
            }
        }
        if (characteristic != null) {
            characteristic.onData(value);
        }
    }


    @Override
    public void closeCharacteristic(UUID uuid) {
        DataListener characteristic = null;
        for (DataListener candidate : characteristics) {
            if (Intrinsics.areEqual(candidate.getUuid(), uuid)) {
                characteristic = candidate;
                break;
            }
        }
        if (characteristic != null) {
            characteristic.onComplete();
        }
    }

    @Override
    public void close() throws IOException {
        for (DataListener characteristic : characteristics) {
            characteristic.close();
        }
    }

    @NonNull
    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public void failCharacteristic(UUID uuid, Throwable throwable) {
        DataListener characteristic = null;
        for (DataListener candidate : characteristics) {
            if (Intrinsics.areEqual(candidate.getUuid(), uuid)) {
                characteristic = candidate;
                break;
            }
        }
        if (characteristic != null) {
            characteristic.onError(throwable);
        }
    }
}
