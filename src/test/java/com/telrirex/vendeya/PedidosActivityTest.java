package com.telrirex.vendeya;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.adapters.PosRepository;
import app.model.Reminder;
import app.rest.RestController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PedidosActivityTest {

    /**
     * The branch's orders (each with its customer and payment method) as downloaded over a minute
     * ago (uploads take records last stamped over a minute back), and a push token not yet registered.
     */
    private static PosRepository ordersDownloaded() throws Exception {
        PosRepository repo = OfficeFixture.load(2, 5);
        OfficeFixture cb = new OfficeFixture();
        new RestController(RuntimeEnvironment.getApplication()).getOrders(OfficeFixture.ID, cb);
        cb.await(13);
        OfficeFixture.aMinuteAgo(d -> repo.findVentasPorSincronizar().forEach(order -> order.getLocation().updatedAt = d));
        repo.savePreferencias("token-pedidos");
        return repo;
    }

    private static PedidosActivity open() {
        PedidosActivity screen = OfficeFixture.open(PedidosActivity.class, null);
        String done = screen.getString(R.string.inicio_mensaje_actualzacion_correcta);
        OfficeFixture.waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        return screen;
    }

    private static void answer(PedidosActivity screen, PosRepository repo, int button) {
        screen.new OrderItemListener().onOpenDialog(repo.findPedidoById("501"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String state(PosRepository repo) {
        return repo.findPedidoById("501").getFirstItem().getCode();
    }

    @Test
    public void downloadRegistersTheTokenFirstAndListsTheOrders() throws Exception {
        PosRepository repo = ordersDownloaded();
        PedidosActivity screen = open();
        assertTrue(repo.getPreferencias().isTokenRegistrado());
        assertEquals(1, ClientesActivityTest.rows(screen, R.id.pedido_recycler_view));

        screen.findViewById(R.id.pedido_subir_button).performClick();
        assertEquals(screen.getString(R.string.restcontroller_sincronizar_mensaje_sin_pedidos_label), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptedOrderAdvancesToDeliveredAndIsUploaded() throws Exception {
        PosRepository repo = ordersDownloaded();
        PedidosActivity screen = open();
        answer(screen, repo, DialogInterface.BUTTON_POSITIVE);
        assertEquals("EST_ENPROCESO", state(repo));
        assertEquals(2L, repo.findVentaByPedidoId("501").getFirstReminder().getId());
        OfficeFixture.waitUntil(() -> repo.findPedidoById("501").isSynced());

        answer(screen, repo, DialogInterface.BUTTON_POSITIVE);
        assertEquals("EST_ENCAMINO", state(repo));
        answer(screen, repo, DialogInterface.BUTTON_POSITIVE);
        assertEquals("EST_ENTREGADO", state(repo));
        assertEquals(3L, repo.findVentaByPedidoId("501").getFirstReminder().getId());
    }

    @Test
    public void cancelledOrderKeepsItsReasonAndDropsItsOpenTicket() throws Exception {
        PosRepository repo = ordersDownloaded();
        PedidosActivity screen = open();
        answer(screen, repo, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.dialog_motivo_cancelacion_motivo_edittext)).setText("Sin repartidor");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("EST_CANCELADO", state(repo));
        assertEquals("Sin repartidor", repo.findPedidoById("501").getCancelReason());
        assertNull(repo.findVentaByPedidoId("501"));
        // Once the server has the cancellation, an order without a ticket is dropped.
        OfficeFixture.waitUntil(() -> repo.findPedidoById("501") == null);
    }
}
