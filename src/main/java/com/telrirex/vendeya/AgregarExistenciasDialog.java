/*
 * Lets the user choose a stock quantity to add to or remove from one inventory item and reports it
 * to the hosting activity. The fragment arguments supply the item id, title, unit and current
 * stock. The quantity lives in one field that the minus and plus buttons and the text watcher all
 * write, so the most recent change wins. On save, the switch turns the amount into a withdrawal,
 * which is refused with a toast when it exceeds the known stock; otherwise the signed amount goes
 * to the activity's updateStock.
 */
package com.telrirex.vendeya;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.common.AppUtils;

public class AgregarExistenciasDialog extends androidx.fragment.app.DialogFragment {


    /**
     * Taken from the hosting activity in onCreateDialog; it receives the signed quantity when the
     * user saves.
     */
    ExistenciasListener listener;
    TextView elementTextView;
    TextView unitTextView;
    EditText quantityEditText;
    ImageButton minusButton;
    ImageButton plusButton;
    Switch negativeSwitch;
    String unit = "";
    Long inventoryId = 0L;
    /**
     * Current stock from the "existencias" argument; it only caps withdrawals, and additions have
     * no limit.
     */
    Double stock = 0.0;
    /**
     * Shared state for the buttons, the text watcher and the save handler; it starts at 0.0.
     */
    Double  quantity=0.0;


    /**
     * Implemented by the hosting activity; a positive quantity adds stock and a negative one
     * removes it.
     */
    public interface ExistenciasListener {
        public void updateStock(long inventoryId, Double quantity);
    }

    /**
     * Clamps at zero, so 0.5 goes to -0.5 and then to 0.0. Setting the text also fires the
     * watcher, which parses the same value back into quantity.
     */
    private void decrement() {
        quantity = quantity - 1;
        if(quantity < 0) quantity = 0.0;
        quantityEditText.setText(quantity.toString());
    }

    /**
     * No upper bound; 2.0 becomes 3.0, and the field shows "3.0" because Double.toString is used.
     */
    private void increment() {
        quantity = quantity + 1;
        quantityEditText.setText(quantity.toString());
    }

    private void showToast(String mensaje){
        Toast.makeText(getActivity(), mensaje, Toast.LENGTH_LONG).show();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Arguments must be present; under Bundle rules a missing numeric key reads as 0 and a
        // missing string key reads as null.
        inventoryId = getArguments().getLong("inventario_id");
        String nombre = getArguments().getString("titulo");
        unit = getArguments().getString("unidad");
        stock = getArguments().getDouble("existencias");



        View dialogView = inflater.inflate(R.layout.dialog_agregar_existencias, null);
        elementTextView =  (TextView) dialogView.findViewById(R.id.dialog_agregar_existencias_elemento_textview);
        elementTextView.setText(nombre);
        unitTextView =  (TextView) dialogView.findViewById(R.id.dialog_agregar_existencias_unidad_textview);
        unitTextView.setText(unit);


        quantityEditText =  (EditText) dialogView.findViewById(R.id.dialog_agregar_existencias_cantidad_edittext);
        // The starting value is set before the watcher is attached, so this write does not pass
        // through the parser.
        quantityEditText.setText(quantity.toString());
        quantityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // Text that does not parse, such as an empty field, counts as a quantity
                    // of zero.
                    quantity =  Double.parseDouble(s.toString()) ;
                }catch(NumberFormatException ex){
                    quantity = 0.0;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


        minusButton = (ImageButton)dialogView.findViewById(R.id.dialog_agregar_existencias_minus_button);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrement();
            }
        });
        plusButton = (ImageButton)dialogView.findViewById(R.id.dialog_agregar_existencias_plus_button);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increment();
            }
        });

        negativeSwitch = (Switch) dialogView.findViewById(R.id.dialog_agregar_existencias_negativas_switch);

        // The hosting activity must implement ExistenciasListener, or this cast throws
        // ClassCastException.
        listener = (ExistenciasListener) getActivity();

        builder.setView(dialogView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        boolean negativo = negativeSwitch.isChecked();

                        // With stock 5 and the switch on, a quantity of 7 shows the toast and
                        // sends nothing, while 5 sends -5.0. With the switch off, any quantity is
                        // sent as is.
                        if(negativo && quantity > stock) {
                            // The error message template is filled with the item's unit.
                            showToast(AppUtils.formatTemplate(getString(R.string.agregar_existencia_mensaje_cantidad_error),
                                    new String[]{unit,}));
                            return;
                        }

                        listener.updateStock(inventoryId,negativo ? quantity * -1 : quantity);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without calling the listener.
                        AgregarExistenciasDialog.this.getDialog().cancel();
                    }
                });



        return builder.create();
    }




}
