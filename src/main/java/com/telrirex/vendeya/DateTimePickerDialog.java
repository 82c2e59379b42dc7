/*
 * Lets the user pick a date and a time in a dialog and hands the result to the hosting activity.
 * onCreateDialog prefills the pickers from a "dd/MM/yyyy HH:mm" string argument and sets the title
 * from a second argument. The button handlers are attached only once the dialog is shown. The host
 * activity must implement OnDateTimeSetListener, because it is cast to that type.
 */
package com.telrirex.vendeya;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends DialogFragment {

    /**
     * Kept as fields so that the OK handler can read the pickers after onCreateDialog has
     * returned.
     */
    DatePicker datePicker;
    TimePicker timePicker;
    TextView titleView;

    public interface OnDateTimeSetListener{
        void onDateSelected(Date date);
    }
    OnDateTimeSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceStace){
        AlertDialog.Builder bu = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        Date date = null;
        try {
            String dateStr = getArguments().getString("com.telrirex.vendeya.datetimepicker.DATE_TIME_STR");
            // The pattern uses 24-hour HH, which matches the 24-hour picker mode set below.
            date = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(dateStr);
        } catch (ParseException e) {
        }
        String titulo = getArguments().getString("com.telrirex.vendeya.datetimepicker.TITULO");

        View dialogView = inflater.inflate(R.layout.dialog_date_picker,null);

        titleView = dialogView.findViewById(R.id.dialog_datepicker_titulo_textview);
        datePicker = dialogView.findViewById(R.id.dialog_datepicker_fecha_datepicker);
        timePicker = dialogView.findViewById(R.id.dialog_datepicker_hora_timepicker);

        timePicker.setIs24HourView(Boolean.TRUE);

        titleView.setText(titulo);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based just like DatePicker's month, so it is passed through
        // unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));

        // The cast throws ClassCastException if the host activity does not implement the
        // interface.
        listener = (OnDateTimeSetListener) getActivity();

        // The buttons get null listeners here because AlertDialog creates its button views only
        // when it is shown; onShow replaces them.
        bu.setView(dialogView).setPositiveButton(R.string.ok,null).setNegativeButton(R.string.cancel,null);
        Dialog dialog = bu.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btno = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // Setting our own listener replaces the default one that dismisses the dialog, so
                // this handler decides when to dismiss.
                btno.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar cal = Calendar.getInstance();
                        // set(year, month, day, hour, minute) leaves seconds and milliseconds at
                        // the current clock values, so two picks of the same minute can differ by
                        // up to a minute.
                        cal.set(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth(),timePicker.getHour(),timePicker.getMinute());
                        listener.onDateSelected(cal.getTime());
                        dialog.dismiss();
                    }
                });
                Button btnc = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                btnc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes the dialog without calling the listener, so the host sees
                        // no change.
                        getDialog().cancel();
                    }
                });
            }
        });

        return dialog;
    }

}
