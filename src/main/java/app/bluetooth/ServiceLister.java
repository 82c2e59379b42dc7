/*
 * Returns a list of GattClient objects and a name; listing may throw IOException or be
 * interrupted.
 */
package app.bluetooth;

import java.io.IOException;
import java.util.List;

public interface ServiceLister {
    List<GattClient> listServices() throws IOException, InterruptedException;

    String getName();
}
