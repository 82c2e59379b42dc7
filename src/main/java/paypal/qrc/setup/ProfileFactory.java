/*
 * Registry factory for TransactionService. Each resolution combines a LoginHandler looked up from
 * the calling scope with the provider, the UUID argument, the OkHttpClient and the Logger captured
 * at installation.
 */
package paypal.qrc.setup;

import app.payment.choice.TransactionService;
import app.payment.choice.PaymentChoiceFactory;

import okhttp3.OkHttpClient;

import inject.Arguments;
import di.Key;
import inject.Scope;

import java.util.UUID;

import logging.Logger;

import login.LoginHandler;

import payment.PaymentProvider;

import kotlin.jvm.internal.Lambda;

/**
 * Builds a new TransactionService on every resolution for the UUID passed as argument 0.
 */
public final class ProfileFactory extends Lambda<TransactionService> implements kotlin.jvm.functions.Function2<Scope, Arguments, TransactionService> {

    public final PaymentProvider.PayPal payPal;
    /**
     * The OkHttpClient the installer received as its logger parameter.
     */
    public final OkHttpClient cipherErrorLogger;
    public final Logger logger;

    public ProfileFactory(PaymentProvider.PayPal payPal, OkHttpClient cipherErrorLogger, Logger logger) {
        super(2);
        this.payPal = payPal;
        this.cipherErrorLogger = cipherErrorLogger;
        this.logger = logger;
    }

    @Override
    public final TransactionService invoke(Scope scope, Arguments it) {
        UUID uuid = it.get(0, UUID.class);

        // LoginHandler is looked up on each invoke with a key that carries no namespace, unlike
        // the provider-namespaced keys the installer binds.
        return PaymentChoiceFactory.create(TransactionService.Companion, scope.resolve(new Key<>(LoginHandler.class), null), this.payPal, uuid, this.cipherErrorLogger, this.logger);
    }
}
