/*
 * Supplies frames one read call at a time and can be closed.
 */
package emv.apdu;

import java.io.Closeable;

public interface ContainerStream extends Closeable
{
    Container read();
}
