package app.interceptors;

import java.io.IOException;

import app.core.AuthClient;
import auth.errors.NotLoggedInException;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * For the calls that only a signed-in user may make (refunds, QR payments): each carries the
 * current access token; without a signed-in user the call fails before it is sent.
 */
public final class TokenInterceptor implements Interceptor {
    private final AuthClient authClient;

    public TokenInterceptor(AuthClient authClient) {
        this.authClient = authClient;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = authClient.isLoggedIn() ? authClient.getTokenString(new String[0], false) : null;
        if (token == null) {
            throw new IOException("Not signed in", new NotLoggedInException());
        }
        Request request = chain.request().newBuilder().header("Authorization", "Bearer " + token).build();
        return chain.proceed(request);
    }
}
