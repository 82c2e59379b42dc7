/*
 * Parcelable marker type with no members of its own; ToggleParcel implements it.
 */
package app.auth.model;

import android.os.Parcelable;

public interface TaxParcelable extends Parcelable {
}
