/*
 * Attaches a DiscoveryListener to a Context's Bluetooth broadcasts and detaches it again, so
 * unregister should get the Context used for register. ReceiverFactory, exposed as FACTORY,
 * returns a new DiscoveryReceiverImpl on each create call.
 */
package app.bluetooth;

import android.content.Context;

public interface DiscoveryReceiver {

    /**
     * In DiscoveryReceiverImpl a second register is ignored while a listener is set.
     */
    void register(Context context, DiscoveryListener listener);

    void unregister(Context context);

    final class ReceiverFactory {

        public static final DiscoveryReceiver.ReceiverFactory INSTANCE;

        public final DiscoveryReceiver create() {
            return new DiscoveryReceiverImpl();
        }

        private ReceiverFactory() {
        }

        static {
            DiscoveryReceiver.ReceiverFactory instance = new DiscoveryReceiver.ReceiverFactory();
            INSTANCE = instance;
        }
    }

    DiscoveryReceiver.ReceiverFactory FACTORY = DiscoveryReceiver.ReceiverFactory.INSTANCE;
}
