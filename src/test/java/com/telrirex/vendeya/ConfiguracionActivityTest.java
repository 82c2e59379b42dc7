package com.telrirex.vendeya;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.adapters.PosRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionActivityTest {

    private static ConfiguracionActivity open(boolean readOnly) {
        Bundle extras = new Bundle();
        extras.putBoolean("com.telrirex.vendeya.GERENTEREADONLY", readOnly);
        return OfficeFixture.open(ConfiguracionActivity.class, extras);
    }

    @Test
    public void changedSettingsAreSaved() throws Exception {
        PosRepository repo = OfficeFixture.load(2);
        boolean quickAdd = repo.getConfiguracion().isQuickSaleEnabled();
        ConfiguracionActivity screen = open(false);
        ((EditText) screen.findViewById(R.id.configuracion_descuento_porcentaje_edittext)).setText("10");
        screen.findViewById(R.id.configuracion_agregar_rapido_tooglebutton).performClick();
        screen.findViewById(R.id.configuracion_guardar_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(10, repo.getConfiguracion().getPorcentajeDescuento());
        assertEquals(!quickAdd, repo.getConfiguracion().isQuickSaleEnabled());
    }

    @Test
    public void anUnreadableFieldBlocksTheSave() throws Exception {
        PosRepository repo = OfficeFixture.load(2);
        ConfiguracionActivity screen = open(false);
        ((EditText) screen.findViewById(R.id.configuracion_ficha_edittext)).setText("");
        screen.findViewById(R.id.configuracion_guardar_button).performClick();
        assertEquals(screen.getString(R.string.configuracion_mensaje_formulario_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void readOnlyHidesSaveAndLocksTheFields() throws Exception {
        OfficeFixture.load(2);
        ConfiguracionActivity screen = open(true);
        assertEquals(View.GONE, screen.findViewById(R.id.configuracion_guardar_button).getVisibility());
        assertFalse(screen.findViewById(R.id.configuracion_descuento_porcentaje_edittext).isEnabled());
        assertFalse(screen.findViewById(R.id.configuracion_agregar_rapido_tooglebutton).isEnabled());
    }

    @Test
    public void branchOpensAndClosesToOrders() throws Exception {
        PosRepository repo = OfficeFixture.load(2);
        ConfiguracionActivity screen = open(false);
        Button open = screen.findViewById(R.id.configuracion_sucursal_abierto_a_pedidos_button);
        assertEquals("NO", open.getText().toString());
        open.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without Google Play services here the token comes from no server: hand it over as FCM would.
        ((ConfiguracionActivity.ReloadHandler) screen.closeHandler).onTokenReceived("token-sucursal");
        OfficeFixture.waitUntil(() -> "SI".equals(open.getText().toString()));
        assertTrue(repo.getConfiguracion().isOpenForOrders());

        open.performClick();
        ((ConfiguracionActivity.ReloadHandler) screen.closeHandler).onTokenReceived("token-sucursal");
        OfficeFixture.waitUntil(() -> "NO".equals(open.getText().toString()));
        assertFalse(repo.getConfiguracion().isOpenForOrders());
    }

    @Test
    public void aFichaTypedOverTheShownOneIsSaved() throws Exception {
        PosRepository repo = OfficeFixture.load(2);
        ConfiguracionActivity screen = open(false);
        EditText ficha = screen.findViewById(R.id.configuracion_ficha_edittext);
        ficha.setText("5000");
        ficha.getText().replace(0, 4, "7000"); // typed over the whole field, as a keyboard does
        screen.findViewById(R.id.configuracion_guardar_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(7000, repo.getConfiguracion().getFicha());
    }
}
