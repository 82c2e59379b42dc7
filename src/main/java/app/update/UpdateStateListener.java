/*
 * Receives each connection state change as a before and after pair. The nested factory, reached
 * through FACTORY, creates an UpdateNotificationPresenter that turns those pairs into update
 * analytics events.
 */
package app.update;

import android.content.Context;

import analytics.EventTracker;
import printer.link.ConnectionState;

public interface UpdateStateListener {
    void onTransition(ConnectionState before, ConnectionState after);

    static final class UpdateStateListenerFactory {
        public static final UpdateStateListenerFactory instance = new UpdateStateListenerFactory();

        private UpdateStateListenerFactory() {
        }

        public final UpdateStateListener create(EventTracker tracker, Context context) {
            return new UpdateNotificationPresenter(tracker, context);
        }
    }

    public static final UpdateStateListenerFactory FACTORY = UpdateStateListenerFactory.instance;
}
