/*
 * Adds an x-idempotency-id header carrying one fixed UUID to every request passing through, so all
 * requests sent via the same interceptor instance share that value.
 */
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
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request request = chain.request();
        // header() replaces any existing value for that name instead of adding a second header.
        request = request.newBuilder().header("x-idempotency-id", requestId.toString()).build();
        Response response = chain.proceed(request);
        return response;
    }
}
