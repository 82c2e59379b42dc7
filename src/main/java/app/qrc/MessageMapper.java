/*
 * Converts between the socket's public message types and the wire types that QrcJson encodes and
 * decodes, and builds QrcSocketImpl instances. Outgoing SubscribeCommand values become
 * GattEventListener.Subscribe for encoding. Incoming Pedido values parsed by QrcJson become
 * QrcSocket.ServerMessage values, which QrcSocketImpl feeds into its state machine. SocketOpener
 * is the connection function that QrcSocketImpl calls when it opens a socket.
 */
package app.qrc;

import logging.Logger;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.OkHttpClient;

import threads.Scheduler;

import java.util.UUID;

public final class MessageMapper {

    public static final GattEventListener.Subscribe toClientCommand(QrcSocket.SubscribeCommand subscribeCommand) {
        return buildSubscribeRequest(subscribeCommand);
    }

    public static final QrcSocket.ServerMessage toServerMessage(Pedido pedido) {
        return buildServerMessage(pedido);
    }

    /**
     * Arity-2 function that QrcSocketImpl calls with a URL and a listener. Each call derives a new
     * client from the shared one through newBuilder, so the shared client itself is left without
     * the added interceptor.
     */
    public static final class SocketOpener extends kotlin.jvm.internal.Lambda<WebSocket> implements kotlin.jvm.functions.Function2<String, WebSocketListener, WebSocket> {
        private final OkHttpClient client;
        private final UUID sessionId;

        public SocketOpener(OkHttpClient client, UUID uuid) {
            super(2);
            this.client = client;
            this.sessionId = uuid;
        }

        @Override
        public final WebSocket invoke(String url, WebSocketListener listener) {
            return this.client.newBuilder().addInterceptor(new GattConnectionHandle(this.sessionId)).build().newWebSocket(new Request.Builder().url(url).build(), listener);
        }
    }

    public static final QrcSocket createQrcSocket(QrcSocket.Companion companion, UUID uuid, OkHttpClient client, Scheduler scheduler, Logger logger) {
        // A null factory plus mask 8 makes QrcSocketImpl fall back to StateStoreFactory, so the
        // new socket starts in InitialState.
        return new QrcSocketImpl(new SocketOpener(client, uuid), scheduler, logger, null, 8, null);
    }

    private static final GattEventListener.Subscribe buildSubscribeRequest(QrcSocket.SubscribeCommand subscribeCommand) {
        if (!(subscribeCommand instanceof QrcSocket.SubscribeCommand.Subscribe)) {
            throw new kotlin.NoWhenBranchMatchedException();
        }
        return new GattEventListener.Subscribe(((QrcSocket.SubscribeCommand.Subscribe) subscribeCommand).getSessionUuid());
    }

    private static final QrcSocket.ServerMessage buildServerMessage(Pedido pedido) {
        QrcSocket.ServerMessage serverMessage = null;
        if (pedido instanceof Pedido.Subscribed) {
            serverMessage = new QrcSocket.ServerMessage.Subscribed(((Pedido.Subscribed) pedido).getSessionUuid());
        } else if (pedido instanceof Pedido.Scanned) {
            serverMessage = QrcSocket.ServerMessage.Scanned.INSTANCE;
        } else if (pedido instanceof Pedido.Processed) {
            serverMessage = QrcSocket.ServerMessage.Processed.INSTANCE;
        } else if (pedido instanceof Pedido.Completed) {
            serverMessage = new QrcSocket.ServerMessage.Completed(((Pedido.Completed) pedido).getAckUrl());
        } else if (pedido instanceof Pedido.Error) {
            // Mask 2 with a null message means the resulting Error carries only the failure
            // reason, without the Pedido's message text.
            serverMessage = new QrcSocket.ServerMessage.Error(((Pedido.Error) pedido).getCause(), null, 2, null);
        } else if (!(pedido instanceof Pedido.Ping)) {
            throw new kotlin.NoWhenBranchMatchedException();
        }
        return serverMessage;
    }
}
