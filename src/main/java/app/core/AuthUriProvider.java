/*
 * Contract for authorization URIs. It stores a code verifier, loads one back by state, and builds
 * the authorization Uri for a state and request as a Result holding either the Uri or a Throwable.
 * clear() resets what was stored. The nested Factory singleton creates the default implementation.
 */
package app.core;

import android.net.Uri;

import app.remoteconfig.BaseUriRepository;
import app.remoteconfig.CodeVerifierRepository;
import com.zalsavel.android.core.data.result.Result;
import kotlin.jvm.internal.Intrinsics;

public interface AuthUriProvider {
    public static final Factory factory = Factory.INSTANCE;

    void storeCodeVerifier(String codeVerifier);

    String loadCodeVerifier(String state);

    Result<Uri, Throwable> buildAuthUri(String state, AuthRequest authorizationRequest);

    void clear();

    public static final class Factory {
        public static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        /**
         * Each null argument is rejected by checkNotNullParameter before construction. The
         * returned GattEventListener gets all three dependencies.
         */
        public final AuthUriProvider createAuthUriProvider(BaseUriRepository baseUriRepository, CodeVerifierRepository codeVerifierRepository, ClientData clientDataProvider) {
            Intrinsics.checkNotNullParameter(baseUriRepository, "baseUriRepository");
            Intrinsics.checkNotNullParameter(codeVerifierRepository, "codeVerifierRepository");
            Intrinsics.checkNotNullParameter(clientDataProvider, "clientDataProvider");
            return new GattEventListener(baseUriRepository, codeVerifierRepository, clientDataProvider);
        }
    }
}
