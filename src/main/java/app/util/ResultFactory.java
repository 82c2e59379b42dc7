package app.util;

import com.google.android.gms.common.api.Status;

import api.ResolvableStatusException;
import api.StatusException;

public class ResultFactory {

    /**
     * Returns ResolvableStatusException when status.Y() is true, otherwise a plain
     * StatusException.
     */
    public static StatusException fromStatus(Status status) {

        if (status.Y()) {
            return new ResolvableStatusException(status);
        } else {
            return new StatusException(status);
        }

    }

}
