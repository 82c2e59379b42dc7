package d4;

import com.google.android.gms.tasks.Task;

/**
 * Both members return their results wrapped in Task; getToken returns an InstallationTokenResult.
 */
public interface FirebaseInstallationsApi {
    Task<String> getId();

    Task<com.google.firebase.installations.InstallationTokenResult> getToken(boolean forceRefresh);
}
