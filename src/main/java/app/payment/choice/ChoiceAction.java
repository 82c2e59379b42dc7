package app.payment.choice;

import app.login.LoginPresenter;
import java.util.UUID;
import logging.Logger;
import okhttp3.OkHttpClient;
import payment.PaymentProvider;

/**
 * A session with one wallet provider, built per request by ChoiceFactory for the refund feature's
 * ReasonProvider: the sign-in presenter, the provider, the session id, the signed-in HTTP client
 * and its logger.
 */
public final class ChoiceAction implements payment.PaymentClient {
    public static final Companion Companion = new Companion();

    private final LoginPresenter loginPresenter;
    private final PaymentProvider provider;
    private final UUID sessionId;
    private final OkHttpClient client;
    private final Logger logger;

    ChoiceAction(LoginPresenter loginPresenter, PaymentProvider provider, UUID sessionId, OkHttpClient client, Logger logger) {
        this.loginPresenter = loginPresenter;
        this.provider = provider;
        this.sessionId = sessionId;
        this.client = client;
        this.logger = logger;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
