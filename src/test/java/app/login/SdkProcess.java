package app.login;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import app.core.AuthClient;
import app.venmo.qrc.VenmoQrcRegistry;
import paypal.qrc.setup.ComponentRegistry;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's process-wide parts outlive a Robolectric test's application: tests that set the SDK up
 * drop them, so the next application sets them up anew.
 */
public final class SdkProcess {
    private SdkProcess() {
    }

    /**
     * Starts the manifest's androidx.startup provider, as a process does before its Application's
     * onCreate (Robolectric starts no providers): ProcessLifecycleOwner then follows this test's
     * activities, so the first screen shown starts the SDK (the Application's SdkLifecycle).
     */
    public static void lifecycle() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.telrirex.vendeya.androidx-startup");
    }

    /** The app leaves the foreground: the process lifecycle stops the SDK; waits for its location monitor to stop. */
    public static void background() throws Exception {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        monitorStopped();
    }

    /** The SDK stops on its own thread, which then posts the location monitor's stop to the main thread: wait for it, or it runs in the next test (on a receiver that test never registered). */
    public static void monitorStopped() throws Exception {
        Object monitor = instance(Class.forName("app.diagnostics.Monitor$MonitorFactory")).get(null);
        if (monitor == null) return;
        Field listeners = monitor.getClass().getDeclaredField("listenerCount");
        listeners.setAccessible(true);
        for (int i = 0; i < 3000 && listeners.getInt(monitor) > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Drops the SDK, its sign-in client, location monitor and QR components. */
    public static void forget() throws Exception {
        SdkHolder.setCore(null);
        instance(AuthClient.Holder.class).set(null, null);
        instance(Class.forName("app.diagnostics.Monitor$MonitorFactory")).set(null, null);
        ComponentRegistry.setComponent(null);
        VenmoQrcRegistry.setComponent(null);
    }

    private static Field instance(Class<?> holder) throws NoSuchFieldException {
        Field instance = holder.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }
}
