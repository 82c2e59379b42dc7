package com.telrirex.vendeya;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmpleadosActivityTest {

    @Test
    public void searchesAndReturnsThePickedEmployee() throws Exception {
        OfficeFixture.load(12);
        EmpleadosActivity screen = OfficeFixture.open(EmpleadosActivity.class, null);
        assertEquals(2, ClientesActivityTest.rows(screen, R.id.empleado_recycler_view));
        OfficeFixture.search(OfficeFixture.menu(screen), R.id.boton_clientes_accion_buscar, "Jorge");
        assertEquals(1, ClientesActivityTest.rows(screen, R.id.empleado_recycler_view));
        ClientesActivityTest.clickRow(screen, R.id.empleado_recycler_view, 0);
        assertEquals(4, shadowOf(screen).getResultCode());
        assertEquals("2", shadowOf(screen).getResultIntent().getStringExtra("com.telrirex.vendeya.EMPLEADOID"));
    }
}
