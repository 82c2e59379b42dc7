/*
 * Kotlin function reference of arity two bound to a ReaderTracker and used as MutableState's
 * transition callback. invoke casts both arguments to ReaderConfigurationReporter.ReaderState,
 * forwards them to the tracker's mutate and returns Unit.INSTANCE, as a Kotlin Unit function must.
 */
package app.reader.config;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class StateMutator extends FunctionReferenceImpl implements Function2 {

    public StateMutator(Object receiver) {
        // The name and signature strings are metadata for the reference; invoke does not use them.
        super(2, receiver, ReaderConfigurationReporter.ReaderTracker.class, "mutate", "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/readers/configuration/ReaderConfigurationAnalyticsReporter$State;Lcom/zalsavel/payments/android/readers/configuration/ReaderConfigurationAnalyticsReporter$State;)V", 0);
    }

    @Override
    public Object invoke(Object oldState, Object newState) {
        mutate((ReaderConfigurationReporter.ReaderState) oldState, (ReaderConfigurationReporter.ReaderState) newState);
        return Unit.INSTANCE;
    }

    public final void mutate(@NotNull ReaderConfigurationReporter.ReaderState oldState, @NotNull ReaderConfigurationReporter.ReaderState newState) {
        ((ReaderConfigurationReporter.ReaderTracker) receiver).mutate(oldState, newState);
    }
}
