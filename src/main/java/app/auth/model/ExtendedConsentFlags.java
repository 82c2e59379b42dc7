/*
 * Read-only view of three parcelable consent flags, a type distinct from ConsentFlags2.
 */
package app.auth.model;

import android.os.Parcelable;

public interface ExtendedConsentFlags extends Parcelable {
    boolean isEnabled();

    boolean isSecondaryEnabled();

    boolean isTertiaryEnabled();
}
