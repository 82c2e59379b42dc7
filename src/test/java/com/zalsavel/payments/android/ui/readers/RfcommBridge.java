package com.zalsavel.payments.android.ui.readers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import app.bluetooth.CharacteristicChannel;
import app.bluetooth.FrameReader;
import app.bluetooth.FrameWriter;
import app.bluetooth.Identified;
import app.bluetooth.ServiceLister;
import app.bluetooth.WritableCharacteristic;
import app.diagnostics.ByteSource;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.RuntimeEnvironment;
import android.content.Intent;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Puts a fake V1 reader (a ServiceLister seen from the device's side) behind the RFCOMM socket the
 * app opens to a Classic device, which Robolectric does not shadow: what the app writes goes to the
 * fake's SPP characteristic, and what the fake sends comes out of the socket's input. When the fake drops the
 * link, the socket's input ends and the device's link is reported down (ACTION_ACL_DISCONNECTED), as the stack does.
 */
@Implements(BluetoothDevice.class)
public class RfcommBridge extends ShadowBluetoothDevice {
    static volatile ServiceLister reader;
    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        Identified spp;
        try {
            spp = reader.listServices().get(0).getServices().get(0);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        FrameWriter toReader = ((WritableCharacteristic) spp).openStream();
        shadow.setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] bytes, int offset, int length) throws IOException {
                toReader.writeFrame(ByteSource.COMPANION.wrap(bytes, offset, length));
            }

            @Override
            public void write(int value) throws IOException {
                write(new byte[] {(byte) value}, 0, 1);
            }

            @Override
            public void flush() {
            }
        });
        FrameReader fromReader = ((CharacteristicChannel) spp).openReader();
        PipedOutputStream input = shadow.getInputStreamFeeder();
        Thread pump = new Thread(() -> {
            try {
                for (ByteSource value = fromReader.read(); value != null; value = fromReader.read()) {
                    input.write(value.copyRange(0, value.getSize()));
                    input.flush();
                }
                // The reader dropped the link (its restart): the socket's input ends; once the app has closed the
                // socket, the stack tells that the device's link is down, as Android does.
                input.close();
                while (socket.isConnected()) {
                    Thread.sleep(5);
                }
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            } catch (IOException | InterruptedException ended) {
                // the app closed the socket
            }
        });
        pump.setDaemon(true);
        pump.start();
        return socket;
    }
}
