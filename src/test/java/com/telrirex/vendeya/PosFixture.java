package com.telrirex.vendeya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.rest.RestController;
import standin.rest.PosRestServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the POS screens: the REST stand-in on localhost with the app pointed at it, this
 * device's id and name, the terminal's data loaded through RestController the way the launcher
 * chains it, and a wait that runs the main looper until Volley's answers have arrived.
 */
final class PosFixture implements RestController.SyncCallback {

    static final String KEY = "CENTRO-2024";
    static final String TERMINAL = "terminal-prueba";

    static PosRestServer server;

    final List<Integer> done = new ArrayList<>();
    String message;

    /** Starts the stand-in (once) and points this test's application at it. */
    static void setUp() throws Exception {
        if (server == null) {
            server = PosRestServer.start(0);
        }
        Context app = RuntimeEnvironment.getApplication();
        // Firebase starts through its content provider, which Robolectric does not start by itself.
        if (com.google.firebase.FirebaseApp.getApps(app).isEmpty()) {
            org.robolectric.Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                    "com.telrirex.vendeya.firebaseinitprovider");
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rest_base_url", server.baseUrl()).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, TERMINAL);
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Caja 1");
    }

    /** Registers the terminal and downloads catalogue, clients, employees and managers (stages 1, 2, 5, 12, 6). */
    static void loadBranch() {
        RestController rest = new RestController(RuntimeEnvironment.getApplication());
        PosFixture callback = new PosFixture();
        rest.registerTerminal(KEY, TERMINAL, "Caja 1", callback);
        callback.await(1);
        rest.getCatalogs(TERMINAL, callback);
        callback.await(2);
        rest.getClients(TERMINAL, callback);
        callback.await(5);
        rest.getEmployees(TERMINAL, callback);
        callback.await(12);
        rest.getManagers(TERMINAL, callback);
        callback.await(6);
    }

    void await(int stage) {
        waitUntil(() -> done.contains(stage) || message != null);
        if (!done.contains(stage)) {
            throw new AssertionError("stage " + stage + ": " + message);
        }
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the screen started, checked to be of the given class. */
    static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + next);
        }
        return next;
    }

    /** Row of a list laid out at full height, as the user taps it. */
    static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Override
    public void showMessage(String message) {
        this.message = message;
    }

    @Override
    public void setBusy(boolean status) {
    }

    @Override
    public void onNetworkError(VolleyError error) {
        message = String.valueOf(error);
    }

    @Override
    public void onStart(int id, String message) {
    }

    @Override
    public void onProgress(int id, String message) {
        done.add(id);
    }
}
