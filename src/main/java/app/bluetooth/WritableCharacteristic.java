/*
 * An Identified item whose openStream yields a FrameWriter or throws IOException.
 */
package app.bluetooth;

import java.io.IOException;

public interface WritableCharacteristic extends Identified {


    FrameWriter openStream() throws IOException;
}
