/*
 * Read-only view of three consent flags that can be parcelled.
 */
package app.auth.model;

import android.os.Parcelable;

public interface ConsentFlags2 extends Parcelable {
    boolean isEnabled();

    boolean isSecondaryEnabled();

    boolean isTertiaryEnabled();
}
