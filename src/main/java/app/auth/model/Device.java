package app.auth.model;

import android.os.Parcelable;

/**
 * Parcelable device view, and DeviceData narrows each return type.
 */
public interface Device extends Parcelable {
    ThreeFlagsWithLock getFirmware();

    Toggle getPowerState();

    ThreeFlags getPower();
}
