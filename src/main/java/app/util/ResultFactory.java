/*
 * Maps a Status to the exception callers catch, so that only statuses with a resolution produce
 * the resolvable subtype a caller can act on.
 */
package app.util;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;

public class ResultFactory {

    /**
     * Returns ResolvableApiException when status.hasResolution() is true, otherwise a plain
     * ApiException.
     */
    public static ApiException fromStatus(Status status) {

        if (status.hasResolution()) {
            return new ResolvableApiException(status);
        } else {
            return new ApiException(status);
        }

    }

}
