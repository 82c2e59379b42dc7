/*
 * Parcelable marker type with no members of its own; DualToggle implements it.
 */
package app.auth.model;

import android.os.Parcelable;

public interface FlagsParcelable extends Parcelable {
}
