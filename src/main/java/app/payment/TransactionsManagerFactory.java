/*
 * Zero-argument function that creates a Logger named "TransactionsManager". PaymentServicesKt
 * wraps INSTANCE in a Kotlin lazy, so it runs on first access.
 */
package app.payment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import logging.Logger;

public final class TransactionsManagerFactory extends Lambda<Logger> implements Function0<Logger> {

    public static final TransactionsManagerFactory INSTANCE = new TransactionsManagerFactory();

    public TransactionsManagerFactory() {
        super(0);
    }

    @Override
    public final Logger invoke() {
        return Logger.Companion.create("TransactionsManager");
    }
}
