package com.telrirex.vendeya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import app.adapters.PosRepository;
import app.rest.RestController;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.rest.PosRestServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the back-office screens: the REST stand-in on localhost with the app's base URL
 * pointed at it, this device's id, and the branch's data downloaded through RestController.
 */
final class OfficeFixture implements RestController.SyncCallback {

    static final String ID = "terminal-oficina";
    static PosRestServer server;

    final List<Integer> done = new ArrayList<>();
    String message;

    /** Starts the stand-in, registers this terminal and downloads the given stages. */
    static PosRepository load(int... stages) throws Exception {
        if (server != null) server.stop();
        server = PosRestServer.start(0); // a fresh store for each test
        Context app = RuntimeEnvironment.getApplication();
        // Firebase starts through its content provider, which Robolectric does not start by itself.
        if (com.google.firebase.FirebaseApp.getApps(app).isEmpty()) {
            Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                    "com.telrirex.vendeya.firebaseinitprovider");
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rest_base_url", server.baseUrl()).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ID);
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Caja 1");
        PosRepository repo = new PosRepository();
        repo.clearAll();
        RestController rest = new RestController(app);
        OfficeFixture cb = new OfficeFixture();
        rest.registerTerminal("CENTRO-2024", ID, "Caja 1", cb);
        cb.await(1);
        for (int stage : stages) {
            switch (stage) {
                case 2: rest.getCatalogs(ID, cb); break;
                case 5: rest.getClients(ID, cb); break;
                case 6: rest.getManagers(ID, cb); break;
                case 7: rest.getInventories(ID, cb); break;
                case 8: rest.getExpenseConcepts(ID, cb); break;
                case 9: rest.getTickets(ID, cb); break;
                case 12: rest.getEmployees(ID, cb); break;
                default: throw new IllegalArgumentException("stage " + stage);
            }
            cb.await(stage);
        }
        return repo;
    }

    /** Uploads take records last stamped over a minute back: the stamp is set that far back, as a minute later. */
    static void aMinuteAgo(java.util.function.Consumer<java.util.Date> stamp) {
        io.realm.Realm.getDefaultInstance().executeTransaction(r -> stamp.accept(new java.util.Date(System.currentTimeMillis() - 61000)));
    }

    static <T extends Activity> T open(Class<T> screen, android.os.Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen's options menu, built the way the action bar builds it. */
    static android.view.Menu menu(Activity screen) {
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Types a query into the search view of the given menu item and submits it. */
    static void search(android.view.Menu menu, int itemId, String query) {
        ((android.widget.SearchView) menu.findItem(itemId).getActionView()).setQuery(query, true);
    }

    void await(int stage) {
        waitUntil(() -> done.contains(stage) || message != null);
        if (!done.contains(stage)) throw new AssertionError("stage " + stage + ": " + message);
    }

    /** Runs the main looper until the condition holds (Volley answers arrive on it). */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override public void showMessage(String message) { this.message = message; }
    @Override public void setBusy(boolean status) { }
    @Override public void onNetworkError(VolleyError error) { message = String.valueOf(error); }
    @Override public void onStart(int id, String message) { }
    @Override public void onProgress(int id, String message) { done.add(id); }
}
