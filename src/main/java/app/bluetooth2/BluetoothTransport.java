package app.bluetooth2;

import java.io.Closeable;
import java.io.IOException;

import app.bluetooth.FrameReader;
import app.bluetooth.FrameWriter;

/**
 * Opens frame readers and writers over a connection.
 */
public interface BluetoothTransport extends Closeable {

	FrameReader openInputStream() throws IOException;

	/**
	 * Declares no IOException, so failures can only show up later, when writing.
	 */
	FrameWriter openOutputStream();
}
