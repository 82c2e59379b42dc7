package paypal.qrc.setup;

import choice.PaymentChoice;
import choice.PaymentChoiceFactory;

import cipher.CipherErrorLogger;

import inject.Arguments;
import di.Key;
import inject.Scope;

import java.util.UUID;

import logging.Logger;

import login.LoginHandler;

import payment.PaymentProvider;

import kotlin.jvm.internal.Lambda;

/**
 * Builds a new PaymentChoice on every resolution for the UUID passed as argument 0.
 */
public final class ProfileFactory extends Lambda<PaymentChoice> implements kotlin.jvm.functions.Function2<Scope, Arguments, PaymentChoice> {

    public final PaymentProvider.PayPal payPal;
    public final CipherErrorLogger cipherErrorLogger;
    public final Logger logger;

    public ProfileFactory(PaymentProvider.PayPal payPal, CipherErrorLogger cipherErrorLogger, Logger logger) {
        super(2);
        this.payPal = payPal;
        this.cipherErrorLogger = cipherErrorLogger;
        this.logger = logger;
    }

    @Override
    public final PaymentChoice n(Scope scope, Arguments it) {
        UUID uuid = it.get(0, UUID.class);

        // LoginHandler is resolved from the calling scope under a key with no namespace, not the
        // PayPal namespace used at install.
        return PaymentChoiceFactory.create(PaymentChoice.Companion, scope.resolve(new Key<>(LoginHandler.class), null), this.payPal, uuid, this.cipherErrorLogger, this.logger);
    }
}
