/*
 * Sets up the process: Realm with a named default configuration at schema version 27 plus a
 * migration, the message labels, and the login SDK, which observes the process lifecycle. A
 * network callback forwards availability changes through ConnectionUtils to one static listener.
 * Screens install themselves as that listener, and a later registration replaces an earlier one.
 */
package com.telrirex.vendeya;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.lifecycle.ProcessLifecycleOwner;

import app.adapters.SchemaMigration;
import app.common.MessageLabels;

import com.zalsavel.payments.android.ui.SdkLifecycle;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.HashSet;
import java.util.Set;

public class VendeYAApplication extends androidx.multidex.MultiDexApplication {

    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static VendeYAApplication instance;

    private ConnectionUtils connectivityMonitor = null;

    public void setConnectivityListener(ConnectionUtils.NetworkListener listener) {
        // The listener is a static field, so the whole process has one; each call replaces the
        // previous screen.
        ConnectionUtils.networkListener = listener;
    }

    /**
     * Drops the listener only while it is still the given screen: a finished screen's onDestroy runs
     * after the next screen's onResume, and that screen keeps its own.
     */
    public void clearConnectivityListener(ConnectionUtils.NetworkListener listener) {
        if (ConnectionUtils.networkListener == listener) {
            ConnectionUtils.networkListener = null;
        }
    }




    @Override
    public void onCreate() {
        super.onCreate();

         Realm.init(this);

         // Raising the schema version requires SchemaMigration to handle the step from the
         // previous version.
         RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                 .name("default.realm")
                 .schemaVersion(27L)
                 .migration(new SchemaMigration())
                 .build();

        Realm.setDefaultConfiguration(realmConfig);

        //Register message labels instance
        MessageLabels.getInstance().init(this);

        // Assigned before the callbacks are registered, because the callback uses
        // connectivityMonitor as soon as a network is reported.
        instance = this;
        connectivityMonitor = new ConnectionUtils();

        ConnectivityManager connectivityManager =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        // From API 24 the callback follows only the default network. Older versions hear about
        // every network that has internet capability, so availableNetworks is needed to tell a
        // partial loss from a full one.
        if (Build.VERSION.SDK_INT >= 24){
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else {
            connectivityManager.registerNetworkCallback(
                    new NetworkRequest.Builder().addCapability(
                            NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                    networkCallback
            );
        }
        String clientId = getString(R.string.client_id);
        String redirectUrl = getString(R.string.redirect_url_scheme) + "://" + getString(R.string.redirect_url_host);
        app.login.SdkFacade.SdkFacadeImpl sdk = app.login.SdkFacade.Companion;
        sdk.setup(this, clientId, redirectUrl);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new SdkLifecycle(sdk));
    }

    @Override
    public void onTerminate() {
         Realm.getDefaultInstance().close();
        super.onTerminate();
    }

    /**
     * Networks reported available and not yet lost; guarded by its own lock because the callbacks
     * may run off the main thread.
     */
    private final Set<Network> availableNetworks = new HashSet<>();

    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onLost(Network network) {
            synchronized (availableNetworks) {
                availableNetworks.remove(network);
                // Before API 24, losing one network while another remains is not reported.
                // Example: with Wi-Fi and mobile both up, losing Wi-Fi leaves mobile in the set,
                // so no notification is sent.
                if (Build.VERSION.SDK_INT < 24 && !availableNetworks.isEmpty()) {
                    return;
                }
            }
            // Called outside the lock, so the listener's work never holds availableNetworks.
            connectivityMonitor.notifyListener(false);
        }

        @Override
        public void onAvailable(Network network) {
            synchronized (availableNetworks) {
                availableNetworks.add(network);
            }
            connectivityMonitor.notifyListener(true);
        }
    };

    public static synchronized VendeYAApplication getInstance() {
        return instance;
    }

}
