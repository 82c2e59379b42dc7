package com.telrirex.vendeya;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import app.adapters.PosRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AcercaDeActivityTest {

    private static String text(AcercaDeActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBusinessWithItsPastValidityInTheWarningColour() throws Exception {
        OfficeFixture.load();
        AcercaDeActivity screen = OfficeFixture.open(AcercaDeActivity.class, null);
        assertTrue(text(screen, R.id.acerca_de_negocio_textview).contains("Cafetería Demo"));
        assertTrue(text(screen, R.id.acerca_de_sucursal_textview).contains("Centro"));
        assertTrue(text(screen, R.id.acerca_de_version_textview).contains("4.5.0"));
        assertTrue(text(screen, R.id.acerca_de_terminal_id_textview).contains(OfficeFixture.ID));
        assertTrue(text(screen, R.id.acerca_de_vigencia_textview).contains("01/01/2000"));
        assertEquals(screen.getResources().getColor(R.color.colorWarning),
                ((TextView) screen.findViewById(R.id.acerca_de_vigencia_textview)).getCurrentTextColor());
    }

    @Test
    public void switchChangesTheModeOnlyAfterTheNip() throws Exception {
        PosRepository repo = OfficeFixture.load();
        boolean before = repo.isSetupComplete();
        AcercaDeActivity screen = OfficeFixture.open(AcercaDeActivity.class, null);
        Switch mode = screen.findViewById(R.id.acerca_de_modo_switch);
        mode.performClick();
        assertEquals(before, mode.isChecked());
        Intent nip = shadowOf(screen).getNextStartedActivity();
        assertEquals(NipActivity.class.getName(), nip.getComponent().getClassName());
        assertEquals(1099, nip.getIntExtra("com.telrirex.vendeya.SECCIONID", 0));

        screen.onActivityResult(300, 12, null);
        assertEquals(before, repo.isSetupComplete());
        screen.onActivityResult(300, 11, null);
        assertEquals(!before, repo.isSetupComplete());
        assertEquals(!before, mode.isChecked());
    }
}
