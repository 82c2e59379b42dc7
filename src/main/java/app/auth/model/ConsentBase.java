/*
 * Marker type for consent values that can be parcelled.
 */
package app.auth.model;

import android.os.Parcelable;

public interface ConsentBase extends Parcelable {
}
