/*
 * Asks a yes/no question and passes the state of a switch to the hosting activity's onConfirm when
 * the user answers yes. Answering no only cancels the dialog. The activity must implement
 * CancelListener, since it is cast directly.
 */
package com.telrirex.vendeya;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

public class CancelarTicketDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Taken from the hosting activity; onConfirm is called only from the yes button.
     */
    CancelListener listener;
    Switch cancelSwitch;

    public interface CancelListener {
        public void onConfirm(boolean cancel);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();


        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going to be in the dialog layout
        View dialogView = inflater.inflate(R.layout.dialog_cancelar_ticket, null);
        cancelSwitch = (Switch) dialogView.findViewById(R.id.dialog_cancelar_ticket_switch);

        listener = (CancelListener) getActivity();

        builder.setView(dialogView)
                .setPositiveButton(R.string.dialog_boton_si, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // The switch is read at click time, so its final position is reported:
                        // true only when it is on.
                        boolean cancel = cancelSwitch.isChecked();
                        listener.onConfirm(cancel);
                    }
                })
                .setNegativeButton(R.string.dialog_boton_no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Cancels without notifying the listener.
                        CancelarTicketDialog.this.getDialog().cancel();
                    }
                });


        return builder.create();
    }


}
