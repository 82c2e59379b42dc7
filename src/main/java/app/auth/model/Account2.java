package app.auth.model;

import android.os.Parcelable;

/** The signed-in account's tokens, passed between components as a Parcelable. */
public interface Account2 extends Parcelable {
}
