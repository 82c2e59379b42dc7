/*
 * Connects callers to UpdateNotificationService through the stored Android Context: bind binds a
 * connection to that service, and unbind releases a connection that was earlier bound through
 * bind.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.zalsavel.payments.android.readers.update.UpdateNotificationService;

public final class ContextServiceBinder implements ServiceBinder {
 
    private final Context context;
 
    public ContextServiceBinder(Context context) {
        this.context = context;
    }
 
    @Override
    public void unbind(ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }
 
    @Override
    public void bind(ServiceConnection connection) {
        final Intent intent = new Intent(context, UpdateNotificationService.class);
        // BIND_AUTO_CREATE makes the system create the service if it is not running, so binding
        // alone is enough to bring it up.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
