/*
 * A closeable channel to a reader that yields containers and accepts written frames.
 */
package app.card.session;

import app.bluetooth.FrameWriter;
import emv.apdu.ContainerStream;

import java.io.Closeable;

public interface ReaderSession extends Closeable, ContainerStream, FrameWriter {
}
