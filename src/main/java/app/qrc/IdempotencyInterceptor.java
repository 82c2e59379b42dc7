package app.qrc;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import java.util.UUID;

public final class IdempotencyInterceptor implements Interceptor {

    private final UUID requestId;

    public IdempotencyInterceptor(UUID requestId) {
        this.requestId = requestId;
    }

    @Override
    public Response b(Interceptor.Chain chain) {
        Request request = chain.b();
        // One id per interceptor instance, so every request it handles, repeats included, carries
        // the same header value.
        request = request.h().b("x-idempotency-id", requestId.toString()).a();
        Response response = chain.a(request);
        return response;
    }
}
