package app.common;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.adapters.PosRepository;

import app.model.Flag;

public class PushTokenSupport {
    protected PosRepository session;

    public PushTokenSupport(PosRepository argSession) {
        session = argSession;
    }

    /**
     * The base version always throws, so fetchPushToken only works through a subclass that
     * overrides this.
     */
    protected void onTokenReceived(String token) {
        throw new NullPointerException();
    }

    /**
     * saves the given token unless it matches the stored one
     *
     * @return true if saved successfully and false if an error occurred
     */
    public boolean saveToken(String token) {
        try {
            Flag flag = session.getPreferencias();

            // Saves only when nothing is stored or the stored token differs. Any exception,
            // including one from a null stored token, makes the method return false.
            if (flag == null || !flag.getToken().equals(token)) {
                session.savePreferencias(token);
            }
        } catch (Exception exception) {
            return false;
        }
        return true;
    }

    public void fetchPushToken() {
        FirebaseMessaging
                .getInstance()
                .getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed token request is dropped, and onTokenReceived is not called.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        onTokenReceived(token);
                    }
                });
    }

}
