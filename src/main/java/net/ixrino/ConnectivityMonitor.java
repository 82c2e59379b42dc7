package net.ixrino;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.Set;

import app.state2.ObservableState;
import kotlin.Pair;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function3;
import platform.VersionChecker;
import threads.Scheduler;

/**
 * Watches the device's network and hands out backend services for card payments and API calls.
 */
public interface ConnectivityMonitor {
    Factory FACTORY = new Factory();

    /** A service for card-payment calls of the given transaction type. */
    PaymentService checkState(TransactionType transactionType);

    /** A service for API calls of the given transaction type. */
    PaymentService refreshState(TransactionType transactionType);

    ObservableState<ConnectionState> getState();

    /** Starts listening for network changes. */
    void start();

    /** How much data the current network allows. */
    enum MeteredLimit {
        Unknown,
        Limited,
        Unlimited
    }

    /** Initial until the first network is known; then connected to one or more networks, or disconnected. */
    abstract class ConnectionState {
        private ConnectionState() {
        }

        public static final class Initial extends ConnectionState {
            public static final Initial INSTANCE = new Initial();

            private Initial() {
            }
        }

        public static final class Disconnected extends ConnectionState {
            public static final Disconnected INSTANCE = new Disconnected();

            private Disconnected() {
            }
        }

        public static final class ConnectedState extends ConnectionState {
            private final MeteredLimit limit;
            private final Set<NetworkEntry> consumers;

            public ConnectedState(MeteredLimit limit) {
                this(limit, SetsKt.emptySet());
            }

            public ConnectedState(MeteredLimit limit, Set<NetworkEntry> consumers) {
                this.limit = limit;
                this.consumers = consumers;
            }

            public MeteredLimit getLimit() {
                return this.limit;
            }

            /** The networks in use, each with its own limit. */
            public Set<NetworkEntry> getConsumers() {
                return this.consumers;
            }
        }
    }

    final class Factory {
        private Factory() {
        }

        public ConnectivityMonitor createMonitor(Context context, Scheduler scheduler, Function3<? super Session, ? super List<Pair<String, String>>, ? super TransactionType, ? extends PaymentService> paymentFactory, SessionFactory sessionFactory, VersionChecker versionChecker) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return new NetworkStateMonitor(scheduler, connectivityManager, versionChecker, paymentFactory, sessionFactory);
        }
    }
}
