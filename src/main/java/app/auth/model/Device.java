package app.auth.model;

import android.os.Parcelable;

/**
 * Parcelable device view, and DeviceData narrows each return type.
 */
public interface Device extends Parcelable {
    ThreeFlagsWithLock getFirmware();

    Toggle getPowerState();

    ThreeFlags getPower();

    /** The QR-wallet flags (PayPal, Venmo, Alipay); null where the user config carries none. */
    default ThreeFlags getPayPal() {
        return null;
    }

    default Toggle getVenmo() {
        return null;
    }

    default ThreeFlagsWithLock getAlipay() {
        return null;
    }
}
