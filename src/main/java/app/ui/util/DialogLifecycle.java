package app.ui.util;

import android.content.DialogInterface;

import androidx.appcompat.app.b_2;
import androidx.lifecycle.q_2;

import com.zalsavel.payments.android.ui.util.AlertDialogLifecycleObserver;

public final class DialogLifecycle {
    /**
     * The same observer instance is passed to lifecycleOwner here and again when the dialog is
     * dismissed, so the two calls always refer to one object.
     */
    public static final void showWithLifecycle(b_2 dialog, q_2 lifecycleOwner) {
        final AlertDialogLifecycleObserver alertDialogLifecycleObserver = new AlertDialogLifecycleObserver(dialog);
        dialog.setOnDismissListener(di -> {
            DialogLifecycle.onDialogDismissed(lifecycleOwner, alertDialogLifecycleObserver, di);
        });
        dialog.show();
        lifecycleOwner.a().a(alertDialogLifecycleObserver);
    }

    private static final void onDialogDismissed(
            q_2 lifecycleOwner,
            AlertDialogLifecycleObserver alertDialogLifecycleObserver,
            DialogInterface di
    ) {
        lifecycleOwner.a().c(alertDialogLifecycleObserver);
    }
}
