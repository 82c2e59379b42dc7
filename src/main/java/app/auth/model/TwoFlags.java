/*
 * Parcelable read-only view of two booleans: synced and enabled.
 */
package app.auth.model;

import android.os.Parcelable;

public interface TwoFlags extends Parcelable {
    boolean isSynced();

    boolean isEnabled();
}
