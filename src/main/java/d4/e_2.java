package d4;

import com.google.android.gms.tasks.Task;

/**
 * Both members return their results wrapped in Task; a returns a Firebase installations g_2.
 */
public interface e_2 {
    Task<String> getId();

    Task<com.google.firebase.installations.InstallationTokenResult> a(boolean forceRefresh);
}
