package app.payment.choice;

import app.login.LoginPresenter;
import java.util.UUID;
import logging.Logger;
import okhttp3.OkHttpClient;
import payment.PaymentProvider;

public final class ChoiceFactory {
    /**
     * The companion only selects this factory; each call builds a new ChoiceAction.
     */
    public static final ChoiceAction create(ChoiceAction.Companion companion, LoginPresenter loginPresenter, PaymentProvider provider, UUID sessionId, OkHttpClient client, Logger logger) {
        return new ChoiceAction(loginPresenter, provider, sessionId, client, logger);
    }
}
