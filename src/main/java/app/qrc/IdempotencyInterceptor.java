package app.qrc;

import hc.a0_2;
import hc.c0_2;
import hc.w_2;
import java.util.UUID;

public final class IdempotencyInterceptor implements w_2 {

    private final UUID requestId;

    public IdempotencyInterceptor(UUID requestId) {
        this.requestId = requestId;
    }

    @Override
    public c0_2 b(w_2.a_2 chain) {
        a0_2 request = chain.b();
        // One id per interceptor instance, so every request it handles, repeats included, carries
        // the same header value.
        request = request.h().b("x-idempotency-id", requestId.toString()).a();
        c0_2 response = chain.a(request);
        return response;
    }
}
