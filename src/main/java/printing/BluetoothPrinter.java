package printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import app.model.Team;

/**
 * Opens RFCOMM connections to Bluetooth ESC/POS printers: a print point (Team) names its printer
 * by Bluetooth address.
 */
public class BluetoothPrinter {

    /** Serial Port Profile, the RFCOMM service that receipt printers offer. */
    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter adapter;

    /**
     * @throws PrinterConfigException when the device has no Bluetooth
     * @throws BluetoothDisabledException when Bluetooth is off
     */
    public BluetoothPrinter() throws IOException, PrinterConfigException, BluetoothDisabledException {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new PrinterConfigException("Bluetooth no disponible");
        }
        if (!adapter.isEnabled()) {
            throw new BluetoothDisabledException("Bluetooth apagado");
        }
    }

    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    /** Connects to the print point's printer; null when no printer is assigned to it. */
    public PrinterConnection connect(Team team) throws IOException, PrinterConfigException {
        String address = team.getDeviceAddress();
        if (address == null || address.isEmpty()) {
            return null;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            throw new PrinterConfigException("Impresora sin dirección válida: " + team.getName());
        }
        return connect(adapter.getRemoteDevice(address));
    }

    public PrinterConnection getConnection(Team team) throws IOException, PrinterConfigException {
        return connect(team);
    }

    /** Opens the printer's serial port; an IOException when the printer cannot be reached. */
    public PrinterConnection connect(BluetoothDevice device) throws IOException {
        adapter.cancelDiscovery();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        try {
            socket.connect();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return new PrinterConnection(socket);
    }

    /** An open connection to one printer; a job is written to it and it is closed. */
    public static class PrinterConnection {
        private final BluetoothSocket socket;

        PrinterConnection(BluetoothSocket socket) {
            this.socket = socket;
        }

        /** Sends one job: printer reset, code page, then each line. */
        public void print(List<PrintLine> lines) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(PrintCodes.INIT);
            out.write(PrintCodes.CODE_PAGE);
            for (PrintLine line : lines) {
                out.write(line.toBytes());
            }
            out.flush();
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The device cannot print: no Bluetooth, or a print point with a malformed address. */
    public static class PrinterConfigException extends Exception {
        public PrinterConfigException(String message) {
            super(message);
        }
    }

    public static class BluetoothDisabledException extends Exception {
        public BluetoothDisabledException(String message) {
            super(message);
        }
    }
}
