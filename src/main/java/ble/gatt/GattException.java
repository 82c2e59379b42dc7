package ble.gatt;

import java.io.IOException;

/**
 * IOException that carries the GATT status code behind the failure.
 */
public final class GattException extends IOException {

    private final int mErrorCode;

    /**
     * Generic GATT Exception.
     *
     * @param errorCode Error Code.
     * @param description Description of the Error.
     */
    public GattException(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
    }

}
