/*
 * Parcelable contract for types that report a ConsentStatus via getUserConfig.
 */
package app.auth.model;

import android.os.Parcelable;

public interface AuthDataSource extends Parcelable {
    ConsentStatus getUserConfig();
}
