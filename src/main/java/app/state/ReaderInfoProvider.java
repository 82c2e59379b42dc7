/*
 * Gives callers a reader's ContainerStreamReader session and its FrameWriter link.
 */
package app.state;

import app.bluetooth.FrameWriter;
import emv.apdu.ContainerStreamReader;

public interface ReaderInfoProvider {
    ContainerStreamReader getSession();
    FrameWriter getLink();
}
