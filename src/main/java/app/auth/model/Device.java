package app.auth.model;

import android.os.Parcelable;

/**
 * Parcelable device view, and DeviceData narrows each return type.
 */
public interface Device extends Parcelable {
    ThreeFlagsWithLock getFirmware();

    Toggle getPowerState();

    ThreeFlags getPower();

    /**
     * The QR-wallet flags (PayPal, Venmo, Alipay) under the names the activation checks read; they
     * are the power, power-state and firmware parts of the device view. Null where the user info
     * carries none.
     */
    default ThreeFlags getPayPal() {
        return getPower();
    }

    default Toggle getVenmo() {
        return getPowerState();
    }

    default ThreeFlagsWithLock getAlipay() {
        return getFirmware();
    }
}
