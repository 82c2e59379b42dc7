package app.core;

import android.net.Uri;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;
import com.zalsavel.android.core.data.result.Success;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import app.auth.model.UrlPool;
import app.remoteconfig.BaseUriRepository;
import app.remoteconfig.CodeVerifierRepository;

/**
 * The default AuthUriProvider: the authorization-code URI of {OAUTH2_SERVICE}/authorize with a
 * PKCE challenge (S256). The verifier is kept under the request's state until the redirect comes
 * back.
 */
final class GattEventListener implements AuthUriProvider {
    static final String SERVICE = "OAUTH2_SERVICE";
    private static final String LATEST = "latest";
    private final BaseUriRepository baseUriRepository;
    private final CodeVerifierRepository codeVerifierRepository;
    private final ClientData clientData;

    GattEventListener(BaseUriRepository baseUriRepository, CodeVerifierRepository codeVerifierRepository, ClientData clientData) {
        this.baseUriRepository = baseUriRepository;
        this.codeVerifierRepository = codeVerifierRepository;
        this.clientData = clientData;
    }

    @Override
    public void storeCodeVerifier(String codeVerifier) {
        codeVerifierRepository.store(LATEST, codeVerifier);
    }

    @Override
    public String loadCodeVerifier(String state) {
        String verifier = codeVerifierRepository.load(state);
        return verifier != null ? verifier : codeVerifierRepository.load(LATEST);
    }

    @Override
    public Result<Uri, Throwable> buildAuthUri(String state, AuthRequest request) {
        Result<UrlPool, Throwable> pool = baseUriRepository.urlPool(SERVICE);
        UrlPool urls = pool instanceof Success ? ((Success<UrlPool, Throwable>) pool).getValue() : clientData.getEnvironment().getServices().get(SERVICE);
        if (urls == null) {
            return ResultKt.asFailure(ResultKt.getError(pool));
        }
        try {
            String verifier = codeVerifierRepository.newVerifier();
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            Uri.Builder uri = Uri.parse(urls.current().newBuilder().appendPath("authorize").build().getValue()).buildUpon()
                    .appendQueryParameter("response_type", "code")
                    .appendQueryParameter("client_id", clientData.getClientId())
                    .appendQueryParameter("redirect_uri", request.getRedirectUri() != null ? request.getRedirectUri() : clientData.getRedirectUrl())
                    .appendQueryParameter("scope", String.join(" ", request.getScopes()))
                    .appendQueryParameter("state", state)
                    .appendQueryParameter("code_challenge", CodecUtilsKt.encodeBase64UrlBytes(hash))
                    .appendQueryParameter("code_challenge_method", "S256")
                    .appendQueryParameter("ui_locales", request.getLocale().toLanguageTag());
            if (request.getType() == AuthType.VERIFY) {
                uri.appendQueryParameter("prompt", "login");
            }
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                uri.appendQueryParameter(param.getKey(), param.getValue());
            }
            codeVerifierRepository.store(state, verifier);
            storeCodeVerifier(verifier);
            return ResultKt.asSuccess(uri.build());
        } catch (Exception e) {
            return ResultKt.asFailure(e);
        }
    }

    @Override
    public void clear() {
        codeVerifierRepository.clear();
    }
}
