/*
 * Parcelable read-only view of synced, locked and enabled flags, separate from ThreeFlags.
 */
package app.auth.model;

import android.os.Parcelable;

public interface ThreeFlagsWithLock extends Parcelable {
    boolean isSynced();

    boolean isLocked();

    boolean isEnabled();
}
