package app.interceptors;

import java.io.IOException;

import app.core.AuthClient;
import net.ixrino.TransactionType;
import scopes.AuthScopesKt;
import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Signs the SDK's backend calls: the signed-in user's access token goes in as a bearer token when
 * the call has none. As the client's authenticator it answers a 401 on such a call once, with a
 * freshly refreshed token; without one the 401 stands.
 */
public final class AuthInterceptor implements Interceptor, Authenticator {
    private static final String AUTHORIZATION = "Authorization";
    private final AuthClient authClient;

    public AuthInterceptor(AuthClient authClient) {
        this.authClient = authClient;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header(AUTHORIZATION) == null && authClient.isLoggedIn()) {
            String token = authClient.getTokenString(scopesOf(request), false);
            if (token != null) {
                request = request.newBuilder().header(AUTHORIZATION, "Bearer " + token).build();
            }
        }
        return chain.proceed(request);
    }

    /** The scopes of the transaction the call serves (tagged by TransactionTypeInterceptor), else none. */
    private static String[] scopesOf(Request request) {
        TransactionType type = request.tag(TransactionType.class);
        return type == null ? new String[0] : AuthScopesKt.names(type);
    }

    @Override
    public Request authenticate(Route route, Response response) {
        if (response.priorResponse() != null || response.request().header(AUTHORIZATION) == null) {
            return null;
        }
        String token = authClient.getTokenString(scopesOf(response.request()), true);
        return token == null ? null : response.request().newBuilder().header(AUTHORIZATION, "Bearer " + token).build();
    }
}
