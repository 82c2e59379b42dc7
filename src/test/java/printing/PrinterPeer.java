package printing;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a Bluetooth printer in range, on Robolectric's Bluetooth shadows (Bluetooth on and
 * allowed). Its RFCOMM socket keeps what is written to it; print tasks run at once.
 */
public final class PrinterPeer {

    public final BluetoothDevice device;
    private BluetoothSocket socket;
    private PipedInputStream paper;

    public PrinterPeer(String name, String address) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        Parcel imaging = Parcel.obtain();
        imaging.writeInt(BluetoothClass.Device.Major.IMAGING);
        imaging.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(imaging));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        listen();
    }

    /** A fresh socket for the next connection (a print task closes the one it used). */
    private void listen() throws IOException {
        ShadowBluetoothDevice.reset();
        socket = device.createRfcommSocketToServiceRecord(BluetoothPrinter.SERIAL_PORT);
        paper = new PipedInputStream(1 << 16);
        shadowOf(socket).setOutputStream(new PipedOutputStream(paper));
    }

    /** The printer's socket refuses to connect. */
    public void unreachable(IOException error) throws IOException {
        socket.close();
        shadowOf(socket).setConnectException(error);
    }

    /** What the last job printed, as Latin-1 text with the ESC/POS commands in it; then ready for the next. */
    public String received() throws IOException {
        byte[] bytes = new byte[paper.available()];
        paper.read(bytes);
        listen();
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
