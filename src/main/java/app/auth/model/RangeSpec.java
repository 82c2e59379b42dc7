/*
 * Parcelable type exposing two optional Long bounds; Range implements it.
 */
package app.auth.model;

import android.os.Parcelable;

public interface RangeSpec extends Parcelable {
   Long getFrom();

   Long getTo();
}
