package app.update;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalsavel.payments.android.readers.update.UpdateNotificationService;

import kotlin.Unit;
import threads.Scheduler;

/**
 * Runs the update commands on the scheduler: Show binds the update service (once) and has it show
 * the notification in the foreground, Dismiss takes it down and unbinds. A Show that comes before
 * the service is connected is shown on connection.
 */
final class UpdateNotificationService2Impl implements UpdateNotificationService2 {
    private final ServiceBinder binder;
    private final Scheduler scheduler;
    private UpdateNotificationService service;
    private UpdateNotificationBuilder pending;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            scheduler.postImmediately(() -> {
                service = ((UpdateNotificationService.LocalBinder) binder).getService();
                if (bound && pending != null) {
                    service.show(pending);
                }
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            scheduler.postImmediately(() -> {
                service = null;
                return Unit.INSTANCE;
            });
        }
    };

    UpdateNotificationService2Impl(ServiceBinder binder, Scheduler scheduler) {
        this.binder = binder;
        this.scheduler = scheduler;
    }

    @Override
    public void post(final UpdateCommand command) {
        scheduler.postImmediately(() -> {
            handle(command);
            return Unit.INSTANCE;
        });
    }

    private void handle(UpdateCommand command) {
        if (command instanceof UpdateCommand.Show) {
            pending = ((UpdateCommand.Show) command).getBuilder();
            if (!bound) {
                bound = true;
                binder.bind(connection);
            } else if (service != null) {
                service.show(pending);
            }
        } else if (command instanceof UpdateCommand.Dismiss && bound) {
            if (service != null) {
                service.dismiss();
            }
            bound = false;
            pending = null;
            service = null;
            binder.unbind(connection);
        }
    }
}
