/*
 * Abstracts binding and unbinding a ServiceConnection so callers need no Context.
 */
package app.update;

import android.content.ServiceConnection;

public interface ServiceBinder {
    void unbind(ServiceConnection serviceConnection);
    void bind(ServiceConnection serviceConnection);
}
