/*
 * Identified resource that opens a FrameReader; opening may throw IOException.
 */
package app.bluetooth;

import java.io.IOException;

public interface IdentifiedReader extends Identified {
    FrameReader openReader() throws IOException;
}
