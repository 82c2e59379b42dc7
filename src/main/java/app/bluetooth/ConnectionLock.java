/*
 * A lock that reserves a Bluetooth connection. tryLock waits up to a timeout to take it and unlock
 * releases it; Factory builds the default implementation.
 */
package app.bluetooth;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import threads.Scheduler;

public interface ConnectionLock {
    Factory FACTORY = Factory.instance;

    boolean tryLock(final String reason, final long timeout, final TimeUnit unit) throws IOException;

    void unlock();

    final class Factory {
        public static final Factory instance = new Factory();

        private Factory() {
        }

        public static ConnectionLock createDefault(final Factory factory, String sock,
                                                   final Bluetooth manager, Scheduler sink,
                                                   int i, Object o) {
            // Bit 4 of the mask i means no scheduler was supplied, so the service provider's
            // scheduler is used instead. o is never read.
            if ((i & 4) != 0) {
                sink = BluetoothService.PROVIDER.getScheduler();
            }
            return factory.create(sock, manager, sink);
        }

        public final ConnectionLock create(final String sock, final Bluetooth manager,
                                           final Scheduler sink) {
            return new DefaultConnectionLock(sock, manager, sink);
        }
    }
}
