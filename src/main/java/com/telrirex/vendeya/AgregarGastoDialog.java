/*
 * Records an expense for one concept. The concept id and name come from the fragment arguments,
 * the amount is parsed live from its field, the date comes from a picker preset to today, and the
 * description is read only at save time. The button listeners are attached in onShow, so an amount
 * of zero or less shows a toast and a field error and keeps the dialog open. Only a valid save
 * calls the activity's saveGasto and then dismisses the dialog. The hosting activity must
 * implement GastoListener.
 */
package com.telrirex.vendeya;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;

public class AgregarGastoDialog extends androidx.fragment.app.DialogFragment {


    GastoListener listener;
    TextView conceptTextView;

    EditText amountEditText;
    EditText descriptionEditText;
    DatePicker datePicker;

    /**
     * Read from the "gasto_concepto_id" argument and passed unchanged to saveGasto.
     */
    String conceptId = "";
    /**
     * Kept current by the amount field's watcher; the save handler reads it to validate and to
     * report.
     */
    Double amount = 0.0;

    /**
     * Receives the chosen day, a positive amount, and the description text, which may be empty.
     */
    public interface GastoListener {
        void saveGasto(String conceptId, Date date, Double amount, String description);
    }

    private void showToast(String mensaje){
        Toast.makeText(getActivity(), mensaje, Toast.LENGTH_LONG).show();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        conceptId = getArguments().getString("gasto_concepto_id");
        String nombre = getArguments().getString("concepto");

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going to be in the dialog layout
        View dialogView = inflater.inflate(R.layout.dialog_agregar_gasto, null);
        conceptTextView =   dialogView.findViewById(R.id.dialog_agregar_gasto_concepto_textview);
        conceptTextView.setText(nombre);

        amountEditText =  (EditText) dialogView.findViewById(R.id.dialog_agregar_gasto_monto_edittext);
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // Unparsable text resets the amount to zero; for example, clearing the field
                    // after typing 50 leaves amount at 0.
                    amount =  Double.parseDouble(s.toString()) ;
                }catch(NumberFormatException ex){
                    amount = 0.0;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


        descriptionEditText =  dialogView.findViewById(R.id.dialog_agregar_gasto_descripcion_edittext);

        // Today's date. Calendar.MONTH is zero-based, the same numbering that
        // DatePicker.updateDate expects.
        Calendar calendar = Calendar.getInstance();
        int yearNow = calendar.get(Calendar.YEAR);
        int monthNow = calendar.get(Calendar.MONTH);
        int monthDay = calendar.get(Calendar.DAY_OF_MONTH);

        datePicker = (DatePicker) dialogView.findViewById(R.id.dialog_agregar_gasto_fecha_datepicker);
        datePicker.updateDate(yearNow, monthNow, monthDay);


        // The hosting activity must implement GastoListener, or this cast throws
        // ClassCastException.
        listener = (GastoListener) getActivity();

        // Button listeners are set on show so the dialog stays open on invalid input
        builder.setView(dialogView)
                .setPositiveButton(R.string.save,null)
                .setNegativeButton(R.string.cancel, null);


        final Dialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // AlertDialog buttons exist only after the dialog is shown, so they are looked up
                // here. Replacing their click listener also removes the automatic dismiss.
                Button btnPositive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Only the year, month and day are replaced, so the date keeps the current
                        // time of day on the chosen day.
                        Calendar cal = Calendar.getInstance();
                        cal.set(datePicker.getYear(),datePicker.getMonth(), datePicker.getDayOfMonth());
                        Date fecha = cal.getTime();

                        // An empty or unparsable field leaves the amount at 0, so it is rejected
                        // just like a negative value.
                        if(amount <= 0 ) {
                            showToast(getString(R.string.agregar_gasto_mensaje_cantidad_error));
                            amountEditText.setError(getString(R.string.agregar_gasto_mensaje_cantidad_error));
                            return;
                        }

                        listener.saveGasto(conceptId,fecha,amount,descriptionEditText.getText().toString());

                        // The replaced listener does not close the dialog, so the dialog is
                        // dismissed here after a successful save.
                        dialog.dismiss();

                    }
                });

                Button btnNegative = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);

                btnNegative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Cancel closes the dialog without calling saveGasto.
                        AgregarGastoDialog.this.getDialog().cancel();
                    }
                });

            }

        });

        return dialog;
    }

}
