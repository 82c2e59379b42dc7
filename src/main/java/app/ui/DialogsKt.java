/*
 * Configures an AlertDialog.Builder as a non-cancelable dialog with a message and two buttons
 * taken from string resources, and returns the same builder for chaining. The button labelled with
 * dialog_confirm runs its callback before dismissing the dialog, while the one labelled with
 * dialog_cancel dismisses first and then runs the body callback.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class DialogsKt {
    final static public AlertDialog.Builder setupDialog(AlertDialog.Builder builder, Function0<Unit> body, Function0<Unit> confirm) {
        return DialogsKt.configureDialog(builder, body, confirm);
    }

    static private final AlertDialog.Builder configureDialog(final AlertDialog.Builder builder, final Function0<Unit> body, final Function0<Unit> confirm) {
        builder.setMessage(builder.getContext().getString(resources.string.dialog_text));
        builder.setNegativeButton(builder.getContext().getString(resources.string.dialog_confirm), (dialog, which) -> onConfirm(confirm, dialog, which));
        builder.setPositiveButton(builder.getContext().getString(resources.string.dialog_cancel), (dialog, which) -> onCancel(body, dialog, which));
        // Back presses and outside taps cannot close it, so the dialog ends only through one of
        // the two buttons.
        builder.setCancelable(false);
        return builder;
    }

    static private final void onConfirm(Function0<Unit> body, DialogInterface dialog, int which) {
        body.invoke();
        dialog.dismiss();
    }

    static private final void onCancel(Function0<Unit> body, DialogInterface dialog, int which) {
        dialog.dismiss();
        body.invoke();
    }
}
