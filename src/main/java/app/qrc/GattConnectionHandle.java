package app.qrc;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tags each request with the id of the connection (payment session) it belongs to, so the
 * QR-payment service can tie HTTP calls and the socket of one session together.
 */
public final class GattConnectionHandle implements Interceptor {

    private final UUID connectionId;

    public GattConnectionHandle(UUID connectionId) {
        this.connectionId = connectionId;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request().newBuilder().header("x-connection-id", connectionId.toString()).build();
        return chain.proceed(request);
    }
}
