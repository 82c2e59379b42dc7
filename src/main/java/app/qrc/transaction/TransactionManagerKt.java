/*
 * Builds the manager used in production: the AuthClient becomes an observable of user configs that
 * serves as the manager's card state. Mask 16 selects the default state holder, which starts at
 * Initial and receives the manager's change callback.
 */
package app.qrc.transaction;

import app.core.AuthClient;
import kotlin.jvm.functions.Function1;
import logging.Logger;
import app.observables.Observables;
import threads.Scheduler;

public final class TransactionManagerKt {

    public static final QrcTransactionManagerInternal create(QrcTransactionManagerInternal.Companion companion, AuthClient authClient,
                                                  final Function1<? super MerchantPaymentInfo, ? extends ScanFlow> sessionFactory,
                                                  final Scheduler scheduler, final Logger logger) {
        return new TransactionManagerImpl(sessionFactory, Observables.observableFor(authClient),
                scheduler, logger, null, 16, null);

    }
}
