/*
 * Exposes the activity and request code a request is launched from.
 */
package app.core;

import android.app.Activity;

public interface ActivityRequest {
    Activity getActivity();

    int getRequestCode();
}
