package com.telrirex.vendeya;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.adapters.PosRepository;
import app.rest.RestController;

import com.google.firebase.messaging.RemoteMessage;
import com.telrirex.vendeya.services.VendeYaFirebaseMessagingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push service's jobs: a new token, an order message and an expiry message. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private final List<Intent> broadcasts = new ArrayList<>();

    private VendeYaFirebaseMessagingService service() {
        Application app = RuntimeEnvironment.getApplication();
        BroadcastReceiver record = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { broadcasts.add(intent); }
        };
        IntentFilter filter = new IntentFilter("INTENT_FILTER_NUEVO_TOKEN");
        filter.addAction("INTENT_FILTER_NOTIFICACION_PEDIDO");
        filter.addAction("INTENT_FILTER_NOTIFICACION_VIGENCIA");
        app.registerReceiver(record, filter, Context.RECEIVER_NOT_EXPORTED);
        return Robolectric.setupService(VendeYaFirebaseMessagingService.class);
    }

    static RemoteMessage message(String key, String vigencia) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "titulo");
        data.putString("gcm.n.body", "cuerpo");
        data.putString("com.telrirex.vendeya.notificacion." + key, "1");
        if (vigencia != null) data.putString("vigencia", vigencia);
        return new RemoteMessage(data);
    }

    @Test
    public void newTokenIsSavedOnceAndSentToTheServer() throws Exception {
        PosRepository repo = OfficeFixture.load();
        VendeYaFirebaseMessagingService service = service();
        service.onNewToken("token-1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("token-1", repo.getPreferencias().getToken());
        assertFalse(repo.getPreferencias().isTokenRegistrado());
        assertEquals(1, broadcasts.size());
        service.onNewToken("token-1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());

        OfficeFixture sent = new OfficeFixture();
        new RestController(RuntimeEnvironment.getApplication()).syncToken(OfficeFixture.ID, repo.getPreferencias().getToken(), sent);
        sent.await(16);
    }

    @Test
    public void orderMessageNotifiesAndOpensTheOrders() throws Exception {
        OfficeFixture.load();
        service().onMessageReceived(message("PEDIDOKEY", null));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("com.telrirex.vendeya.CHANNELPEDIDOSID", posted.get(0).getChannelId());
        assertEquals("titulo", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntents()[1];
        assertEquals(PedidosActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("INTENT_FILTER_NOTIFICACION_PEDIDO", broadcasts.get(0).getAction());
    }

    @Test
    public void expiryMessageBroadcastsTheDateItCarries() throws Exception {
        OfficeFixture.load();
        service().onMessageReceived(message("VIGENCIAKEY", "2031-05-20"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("INTENT_FILTER_NOTIFICACION_VIGENCIA", broadcasts.get(0).getAction());
        assertEquals("2031-05-20", broadcasts.get(0).getStringExtra("vigencia"));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals("com.telrirex.vendeya.CHANNELVIGENCIAID", shadowOf(manager).getAllNotifications().get(0).getChannelId());
    }
}
