/*
 * Declares a network client for payment requests. connect sends a payload to a path, and
 * transferFile also uploads a named file with a content type. Each reports through a Callback that
 * receives either a Result2 response or an IOException. The default methods only forward to
 * connect and complete.
 */
package net.ixrino;

import java.io.File;
import java.io.IOException;

public interface PaymentService {
    public void connect(String path, String payload, Callback callback);

    public void transferFile(String path, String payload, File file, String name, String contentType, Callback callback);

    /** The reader session's name for connect. */
    default void post(String path, String payload, Callback callback) {
        connect(path, payload, callback);
    }

    public static interface Callback {
        public void onSuccess(Result2 response);

        public void onError(IOException exception);
    }

    public static interface Result2 {
        public int getCode();

        public String getBody();

        public void complete();

        public String getReceipt();

        public boolean isSuccessful();

        /** The reader session's name for complete, called on a 5xx answer. */
        default void reportServerError() {
            complete();
        }
    }
}
