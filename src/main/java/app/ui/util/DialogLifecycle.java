/*
 * Shows an AlertDialog tied to a LifecycleOwner. An AlertDialogLifecycleObserver for the dialog is
 * added to the owner's lifecycle after showing, and it is removed again when the dialog is
 * dismissed.
 */
package app.ui.util;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import com.zalsavel.payments.android.ui.util.AlertDialogLifecycleObserver;

public final class DialogLifecycle {
    public static final void showWithLifecycle(AlertDialog dialog, LifecycleOwner lifecycleOwner) {
        final AlertDialogLifecycleObserver alertDialogLifecycleObserver = new AlertDialogLifecycleObserver(dialog);
        // This replaces any dismiss listener already set on the dialog, since a dialog holds only
        // one.
        dialog.setOnDismissListener(di -> {
            DialogLifecycle.onDialogDismissed(lifecycleOwner, alertDialogLifecycleObserver, di);
        });
        dialog.show();
        lifecycleOwner.getLifecycle().addObserver(alertDialogLifecycleObserver);
    }

    private static final void onDialogDismissed(
            LifecycleOwner lifecycleOwner,
            AlertDialogLifecycleObserver alertDialogLifecycleObserver,
            DialogInterface di
    ) {
        lifecycleOwner.getLifecycle().removeObserver(alertDialogLifecycleObserver);
    }
}
