package com.zalsavel.payments.android.ui.readers;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import app.bluetooth.CharacteristicChannel;
import app.bluetooth.FrameReader;
import app.bluetooth.FrameWriter;
import app.bluetooth.GattClient;
import app.bluetooth.Identified;
import app.bluetooth.ServiceLister;
import app.bluetooth.WritableCharacteristic;
import app.diagnostics.ByteSource;
import app.state.ReaderUuids;
import ble.gatt.GattUtils;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Puts a fake V2 reader (a ServiceLister seen from the device's side) behind the BluetoothGatt that
 * Robolectric made for the app's connection: the fake's characteristics become the GATT
 * services, the app's writes go to the fake (TX writes joined into whole frames again), and what
 * the fake sends comes back as notifications once the app has switched them on. A read gives the
 * characteristic's last value, as a device's does. When the fake ends its streams (it restarts) the link drops, and
 * each connection the app opens to the device again is put behind the fake too.
 */
final class GattBridge extends BluetoothGattCallback {
    private final BluetoothGattCallback app;
    private final Map<UUID, Identified> fake = new ConcurrentHashMap<>();
    private final java.io.ByteArrayOutputStream txFrame = new java.io.ByteArrayOutputStream();
    private String name;
    private final java.util.concurrent.atomic.AtomicBoolean linked = new java.util.concurrent.atomic.AtomicBoolean(true);

    private GattBridge(BluetoothGattCallback app) {
        this.app = app;
    }

    static void attach(BluetoothGatt gatt, ServiceLister reader) throws Exception {
        GattBridge bridge = new GattBridge(shadowOf(gatt).getGattCallback());
        bridge.name = reader.getName();
        for (GattClient client : reader.listServices()) {
            BluetoothGattService service = new BluetoothGattService(client.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (Identified c : client.getServices()) {
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c.getUuid(),
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                characteristic.setValue(new byte[0]);
                characteristic.addDescriptor(new BluetoothGattDescriptor(GattUtils.getClientConfigUuid(), BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(characteristic);
                shadowOf(gatt).allowCharacteristicNotification(characteristic);
                bridge.fake.put(c.getUuid(), c);
            }
            shadowOf(gatt).addDiscoverableService(service);
        }
        shadowOf(gatt).setGattCallback(bridge);
        shadowOf(gatt.getDevice()).setGattConnectionInterceptor(next -> {
            try {
                attach(next, reader);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        bridge.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * The reader ended its streams (it restarts): the link drops, as the stack tells the app (the peer ended it), and
     * the reader, powered up again, advertises to the app's scans until the app connects to it.
     */
    private void dropped(BluetoothGatt gatt) {
        if (!linked.getAndSet(false)) {
            return;
        }
        app.onConnectionStateChange(gatt, 19, BluetoothProfile.STATE_DISCONNECTED);
        BluetoothDevice device = gatt.getDevice();
        int connections = shadowOf(device).getBluetoothGatts().size();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        Thread advertising = new Thread(() -> {
            try {
                for (long end = System.currentTimeMillis() + 60_000; shadowOf(device).getBluetoothGatts().size() == connections && System.currentTimeMillis() < end; ) {
                    for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, CardReadersActivityTest.advertising(name), -50, 0L));
                    }
                    Thread.sleep(100);
                }
            } catch (Exception ended) {
                // the test is over
            }
        });
        advertising.setDaemon(true);
        advertising.start();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue();
        try {
            if (characteristic.getUuid().equals(ReaderUuids.getTxUuid())) {
                // [type][flags][0][0][length (2)][body][checksum], written in pieces
                txFrame.write(value);
                byte[] joined = txFrame.toByteArray();
                if (joined.length < 6 || joined.length < 7 + ((joined[4] & 0xFF) << 8 | joined[5] & 0xFF)) {
                    app.onCharacteristicWrite(gatt, characteristic, status);
                    return;
                }
                txFrame.reset();
                value = joined;
            }
            FrameWriter writer = ((WritableCharacteristic) fake.get(characteristic.getUuid())).openStream();
            writer.writeFrame(ByteSource.COMPANION.wrap(value, 0, value.length));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        app.onCharacteristicWrite(gatt, characteristic, status);
    }

    /** Switching notifications on starts carrying the fake's values for that characteristic. */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        java.util.concurrent.CountDownLatch first = new java.util.concurrent.CountDownLatch(1);
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        Identified source = fake.get(characteristic.getUuid());
        if (source instanceof CharacteristicChannel && descriptor.getValue()[0] != 0) {
            FrameReader values;
            try {
                values = ((CharacteristicChannel) source).openReader();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Thread pump = new Thread(() -> {
                try {
                    for (ByteSource value = values.read(); value != null; value = values.read()) {
                        characteristic.setValue(value.copyRange(0, value.getSize()));
                        app.onCharacteristicChanged(gatt, characteristic);
                        first.countDown();
                    }
                    dropped(gatt);
                } catch (Exception ended) {
                    // the test is over
                }
            });
            pump.setDaemon(true);
            pump.start();
            try {
                // a value the device holds already comes before the app reads the characteristic
                first.await(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        linked.set(newState == BluetoothProfile.STATE_CONNECTED);
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        app.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        app.onMtuChanged(gatt, mtu, status);
    }
}
