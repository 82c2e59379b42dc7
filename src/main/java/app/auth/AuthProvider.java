package app.auth;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;
import com.zalsavel.android.core.data.result.Success;

import app.auth.model.UrlPool;
import app.core.AuthClient;
import app.http.Url;
import net.ixrino.Session;
import net.ixrino.SessionFactory;
import net.ixrino.SessionType;

/**
 * Sessions with the card backend: a session turns a route (e.g. "mirivo/config") into a URL on
 * its service's current host (CARD_PAYMENT or API, from the signed-in user's service pools);
 * invalidating it moves the pool on to its next host.
 */
public final class AuthProvider implements SessionFactory {
    private final AuthClient authClient;

    public AuthProvider(AuthClient authClient) {
        this.authClient = authClient;
    }

    @Override
    public Session createSession(SessionType type) {
        String service = type == SessionType.CardPayment ? "CARD_PAYMENT" : "API";
        return new Session() {
            private Url used;

            @Override
            public String tokenFor(String key) {
                Result<UrlPool, Throwable> pool = authClient.getServiceInfo(service);
                if (!(pool instanceof Success)) {
                    throw new IllegalStateException("No hosts for " + service, ResultKt.getError(pool));
                }
                used = ((Success<UrlPool, Throwable>) pool).getValue().current();
                return used.newBuilder().appendPath(key).build().getValue();
            }

            @Override
            public void invalidate() {
                Result<UrlPool, Throwable> pool = authClient.getServiceInfo(service);
                if (used != null && pool instanceof Success) {
                    ((Success<UrlPool, Throwable>) pool).getValue().markFailed(used);
                }
            }
        };
    }
}
