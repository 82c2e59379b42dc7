package com.telrirex.vendeya;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiNegocioActivityTest {

    private static MiNegocioActivity open() {
        Bundle extras = new Bundle();
        extras.putInt("com.telrirex.vendeya.ROLEID", 2);
        MiNegocioActivity screen = OfficeFixture.open(MiNegocioActivity.class, extras);
        String done = screen.getString(R.string.minegocio_mensaje_actualizacion_correcta);
        OfficeFixture.waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        return screen;
    }

    private static void range(MiNegocioActivity screen, String from, String to) {
        ((EditText) screen.findViewById(R.id.minegocio_desde_edittext)).setText(from);
        ((EditText) screen.findViewById(R.id.minegocio_hasta_edittext)).setText(to);
        screen.findViewById(R.id.minegocio_filtrar_button).performClick();
    }

    @Test
    public void reportsTheBranchesOfADateRange() throws Exception {
        OfficeFixture.load();
        MiNegocioActivity screen = open();
        assertEquals("Cafetería Demo", ((TextView) screen.findViewById(R.id.minegocio_nombre_textview)).getText().toString());
        range(screen, "01/01/2024 00:00", "31/01/2024 23:59");
        String done = screen.getString(R.string.minegocio_mensaje_filtrar_correcta);
        OfficeFixture.waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ClientesActivityTest.rows(screen, R.id.sucursal_recycler_view));
        String total = ((TextView) screen.findViewById(R.id.minegocio_total_facturacion_textview)).getText().toString();
        assertEquals(false, total.equals("$0"));
    }

    @Test
    public void aRangeThatEndsBeforeItStartsIsRefused() throws Exception {
        OfficeFixture.load();
        MiNegocioActivity screen = open();
        range(screen, "31/01/2024 00:00", "01/01/2024 23:59");
        assertEquals(screen.getString(R.string.mi_negocio_fechas_inconsistentes_error), ShadowToast.getTextOfLatestToast());
        range(screen, "enero", "01/01/2024 23:59");
        assertEquals(screen.getString(R.string.mi_negocio_parse_fechas_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerWritesTheChosenDateIntoTheField() throws Exception {
        OfficeFixture.load();
        MiNegocioActivity screen = open();
        EditText from = screen.findViewById(R.id.minegocio_desde_edittext);
        from.setText("01/01/2024 00:00");
        from.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dialog_datepicker_fecha_datepicker)).updateDate(2024, 2, 15);
        ((TimePicker) dialog.findViewById(R.id.dialog_datepicker_hora_timepicker)).setHour(9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("15/03/2024 09:00", from.getText().toString());
    }
}
