/*
 * Declares the operations on one GATT connection: service lookup, characteristic read, write and
 * notification setup, usage counting and teardown. The nested factory opens a connection. It
 * starts a named worker HandlerThread and builds a GattConnection2 that queues work on that
 * thread. It then connects the device with a GattCallback that forwards every event to that
 * GattConnection2 on the same thread.
 */
package ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

import app.bluetooth.ConnectionLock;
import app.bluetooth.GattClient;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import threads.ThreadFactory;

public interface GattConnection {
    List<GattClient> getServices() throws IOException, InterruptedException;

    void readCharacteristic(BluetoothGattCharacteristic characteristic);

    void setNotify(BluetoothGattCharacteristic characteristic, boolean enable);

    void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType);

    void releaseUsage();

    boolean isValid();

    void acquireUsage();

    void disconnect();

    void shutdown();

    final class GattConnectionFactory implements Function4<String, Context, BluetoothDevice, ConnectionLock, GattConnection> {
        public final static GattConnectionFactory instance = new GattConnectionFactory();

        private GattConnectionFactory() {
        }

        @Override
        public GattConnection invoke(final String s, Context context, BluetoothDevice device, ConnectionLock connectionLock) {
            HandlerThread thread = null;
            try {
                // The thread name is the caller's string plus "-gatt-worker"; for example "reader"
                // becomes "reader-gatt-worker".
                thread = ThreadFactory.DEFAULT.createHandlerThread(Intrinsics.stringPlus(s, "-gatt-worker"));
                thread.start();
                final Looper looper = thread.getLooper();
                final Handler handler = new Handler(looper);
                final GattConnection2 gattConnection = new GattConnection2(device.getAddress(), new HandlerCallbackQueue(handler), connectionLock,
                        new GattServiceFactoryImpl());
                // autoConnect is false, so Android attempts a direct connection now instead of
                // waiting for the device to come into range.
                BluetoothGatt gatt = device.connectGatt(context, false, new GattCallback(handler, gattConnection));
                if (gatt == null) {
                    throw new IOException("Can't open GATT connection");
                }
                return gattConnection;
            } catch (Throwable throwable) {
                if (thread != null) {
                    thread.quit();
                }
                throw sneakyThrow(throwable);
            }
        }

        // rethrows checked exceptions that invoke() cannot declare
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    GattConnectionFactory factory = GattConnectionFactory.instance;
}
