package app.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import app.diagnostics.ByteSource;
import org.robolectric.RuntimeEnvironment;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Scanning, bonding and the permission rules of the Bluetooth service, on Robolectric's adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BluetoothServiceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private Application app;
    private BluetoothAdapter adapter;
    private BluetoothService bluetooth;
    private final AtomicReference<BluetoothService.ScanState> state = new AtomicReference<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        bluetooth = BluetoothService.PROVIDER.createService(app);
        bluetooth.getState().subscribe(state::set, BluetoothService.PROVIDER.getScheduler());
    }

    private void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private BluetoothDevice classicDevice() {
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        return device;
    }

    @Test
    public void scanFindsAClassicReader() throws Exception {
        bluetooth.start();
        PacketReader reader = bluetooth.openReader(new DeviceFilter.DeviceFilterBuilder(Transport.Classic).build());
        until(adapter::isDiscovering);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, classicDevice())
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -40));
        shadowOf(Looper.getMainLooper()).idle();

        Packet packet = reader.poll(2, TimeUnit.SECONDS);
        assertNotNull(packet);
        assertEquals(ScanEventType.DeviceFound, packet.getType());
        assertEquals(ADDRESS, packet.getScanResult().getAddress());
        assertEquals(-40, packet.getScanResult().getRssi());
        reader.close();
    }

    @Test
    public void lowEnergyScanFindsAReader() throws Exception {
        bluetooth.start();
        PacketReader reader = bluetooth.openReader(new DeviceFilter.DeviceFilterBuilder(Transport.LowEnergy).build());
        until(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(adapter.getRemoteDevice(ADDRESS), null, -50, 0L));
        }
        Packet packet = reader.poll(2, TimeUnit.SECONDS);
        assertNotNull(packet);
        assertEquals(ScanEventType.DeviceFound, packet.getType());
        assertEquals(ADDRESS, packet.getScanResult().getAddress());
        reader.close();
    }

    @Test
    public void lowEnergyReaderListsItsGattServices() throws Exception {
        UUID serviceUuid = UUID.randomUUID();
        UUID txUuid = UUID.randomUUID();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(txUuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE));
        bluetooth.start();
        ServiceLister peripheral = bluetooth.openDevice(ADDRESS, 2);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<List<GattClient>> services = executor.submit(peripheral::listServices);
        until(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        until(services::isDone);

        GattClient client = services.get().get(0);
        assertEquals(serviceUuid, client.getUuid());
        Identified characteristic = client.getServices().get(0);
        assertEquals(txUuid, characteristic.getUuid());
        assertTrue(characteristic instanceof CharacteristicChannel);
        assertTrue(characteristic instanceof WritableCharacteristic);
        // A frame written to the reader goes out as the characteristic's value.
        byte[] frame = {1, 2, 3};
        Future<?> written = executor.submit(() -> {
            ((WritableCharacteristic) characteristic).openStream().writeFrame(ByteSource.COMPANION.wrap(frame, 0, 3));
            return null;
        });
        until(written::isDone);
        written.get();
        assertArrayEquals(frame, service.getCharacteristic(txUuid).getValue());
        executor.shutdown();
    }

    @Test
    public void bondsAClassicReader() throws Exception {
        BluetoothDevice device = classicDevice();
        shadowOf(device).setCreatedBond(true);
        bluetooth.start();
        ServiceLister peripheral = bluetooth.openDevice(ADDRESS, 1);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<BondResult> result = executor.submit(() -> bluetooth.bond(peripheral, 10, TimeUnit.SECONDS));
        until(() -> state.get() instanceof BluetoothService.ScanState.BondingState);

        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        until(result::isDone);
        assertEquals(BondResult.Bonded, result.get());
        // A second bond finds the device bonded already.
        assertEquals(BondResult.AlreadyBonded, bluetooth.bond(peripheral, 1, TimeUnit.SECONDS));
        executor.shutdown();
    }

    @Test
    public void missingPermissionsStopScanning() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try {
            bluetooth.openReader(new DeviceFilter.DeviceFilterBuilder(Transport.Classic).build());
            fail("scanning needs the location permission");
        } catch (SecurityException expected) {
        }
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        bluetooth.start();
        until(() -> state.get() instanceof BluetoothService.ScanState.DeniedState);
    }
}
