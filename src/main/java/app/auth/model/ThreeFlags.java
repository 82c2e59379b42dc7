/*
 * Parcelable read-only view of three booleans: synced, locked and enabled.
 */
package app.auth.model;

import android.os.Parcelable;

public interface ThreeFlags extends Parcelable {
    boolean isSynced();

    boolean isLocked();

    boolean isEnabled();
}
