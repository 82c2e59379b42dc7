package app.sync;

import android.content.Context;

import app.diagnostics.AppInfo;
import app.state2.ValueListener;
import net.ixrino.ConnectivityMonitor;

/**
 * What the background sync needs to know of the device session: whether a network is up (from
 * the connectivity monitor), and whether to sync at once when it starts (syncOnStart).
 */
public final class SessionRepository {
    public static final Factory FACTORY = new Factory();
    private final AppInfo appInfo;
    private final boolean syncOnStart;
    private volatile boolean connected = true;

    SessionRepository(ConnectivityMonitor connectivityMonitor, AppInfo appInfo, boolean syncOnStart) {
        this.appInfo = appInfo;
        this.syncOnStart = syncOnStart;
        connectivityMonitor.getState().addObserver(new ValueListener<ConnectivityMonitor.ConnectionState>() {
            @Override
            public void onChanged(ConnectivityMonitor.ConnectionState state) {
                connected = !(state instanceof ConnectivityMonitor.ConnectionState.Disconnected);
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean getSyncOnStart() {
        return syncOnStart;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public static final class Factory {
        private Factory() {
        }

        public SessionRepository create(Context context, ConnectivityMonitor connectivityMonitor, AppInfo appInfo, boolean syncOnStart) {
            return new SessionRepository(connectivityMonitor, appInfo, syncOnStart);
        }
    }
}
