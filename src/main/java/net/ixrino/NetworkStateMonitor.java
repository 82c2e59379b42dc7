/*
 * Tracks whether the device is online and how metered its connection is, as an observable
 * ConnectionState. The constructor seeds the state from the active network. start registers a
 * platform network callback, and each of its events submits an update function that maps the
 * current state to the next one. A connected state keeps a set of NetworkEntry records, and
 * resolveFromSet recomputes the overall limit from that set whenever entries change. The class
 * also builds PaymentService instances from the injected factory, pairing a session with a
 * transaction type.
 */
package net.ixrino;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import app.state2.MutableState;
import app.state2.ObservableState;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import platform.SdkVersion;
import platform.VersionChecker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Lambda;

import threads.Scheduler;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class NetworkStateMonitor
implements ConnectivityMonitor {
    private final ConnectivityManager connectivityManager;
    /**
     * Written only through update functions; state is the same object, exposed under the read-only
     * type.
     */
    private final MutableState<ConnectivityMonitor.ConnectionState> mutableState;
    private final ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Narrowed from the constructor's wildcard type by an unchecked cast; it is only invoked with,
     * and returns, the listed types.
     */
    private final Function3<Session, List<Pair<String, String>>, TransactionType, PaymentService> paymentFactory;
    /**
     * Guards registerCallback so that repeated start calls register the callback at most once.
     */
    private boolean registered;
    private final Scheduler scheduler;
    private final SessionFactory sessionFactory;
    private final ObservableState<ConnectivityMonitor.ConnectionState> state;
    private final VersionChecker versionChecker;

    public NetworkStateMonitor(Scheduler scheduler, ConnectivityManager connectivityManager, VersionChecker versionChecker, Function3<? super Session, ? super List<Pair<String, String>>, ? super TransactionType, ? extends PaymentService> paymentFactory, SessionFactory sessionFactory) {
        // Starts from ConnectionState.Initial until a network is found.
        this(scheduler, connectivityManager, versionChecker, paymentFactory, sessionFactory, MutableState.Companion.INSTANCE.create(ConnectivityMonitor.ConnectionState.Initial.INSTANCE, null));
    }

    public NetworkStateMonitor(Scheduler scheduler, ConnectivityManager connectivityManager, VersionChecker versionChecker, Function3<? super Session, ? super List<Pair<String, String>>, ? super TransactionType, ? extends PaymentService> paymentFactory, SessionFactory sessionFactory, MutableState<ConnectivityMonitor.ConnectionState> mutableState) {
        this.scheduler = scheduler;
        this.connectivityManager = connectivityManager;
        this.versionChecker = versionChecker;
        this.paymentFactory = (Function3<Session, List<Pair<String, String>>, TransactionType, PaymentService>) (Function3) paymentFactory;
        this.sessionFactory = sessionFactory;
        this.mutableState = mutableState;
        this.state = mutableState;
        this.networkCallback = new ConnectivityManager.NetworkCallback(){

            @Override
            public void onAvailable(Network network) {
                NetworkStateMonitor.this.mutableState.update(new AvailableUpdate(network, NetworkStateMonitor.this));
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                NetworkStateMonitor.this.mutableState.update(new CapabilitiesUpdate(network, NetworkStateMonitor.this, networkCapabilities));
            }

            @Override
            public void onLost(Network network) {
                NetworkStateMonitor.this.mutableState.update(new LostUpdate(network, NetworkStateMonitor.this));
            }

            @Override
            public void onUnavailable() {
                NetworkStateMonitor.this.mutableState.update(UnavailableUpdate.INSTANCE);
            }
        };
        // Seeds the state right away, before start, so getState reflects the active network even
        // before the callback is registered.
        this.updateCurrentNetwork(connectivityManager);
    }

    /**
     * On Marshmallow and later, reads the active Network and classifies it from its capabilities;
     * earlier versions only learn connected and metered. With no active or connected network, the
     * state is left untouched rather than set to Disconnected. Otherwise either path replaces the
     * state with a ConnectedState built from the limit alone.
     */
    private final void updateCurrentNetwork(ConnectivityManager connectivityManager) {
        ConnectivityMonitor.MeteredLimit limit;
        if (this.versionChecker.isAtLeast(SdkVersion.Marshmallow)) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return;
            }
            limit = this.resolveType(connectivityManager, network);
            this.mutableState.update(new CurrentNetworkUpdate(limit));
            return;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        if (!connected) {
            return;
        }
        limit = connectivityManager.isActiveNetworkMetered() ? ConnectivityMonitor.MeteredLimit.Limited : ConnectivityMonitor.MeteredLimit.Unlimited;
        this.mutableState.update(new LegacyNetworkUpdate(limit));
    }

    /**
     * Null capabilities and any exception from the platform call are both reported as Unknown
     * rather than propagated, since the callers are update functions and the constructor.
     */
    private final ConnectivityMonitor.MeteredLimit resolveType(ConnectivityManager connectivityManager, Network network) {
        NetworkCapabilities networkCapabilities;
        try {
            if ((networkCapabilities = connectivityManager.getNetworkCapabilities(network)) == null) return ConnectivityMonitor.MeteredLimit.Unknown;
            return this.typeFromCapabilities(networkCapabilities);
        }
        catch (Throwable throwable) {
            return ConnectivityMonitor.MeteredLimit.Unknown;
        }
    }

    /**
     * isRetry tells the first attempt, called from start, apart from the single delayed retry.
     */
    private final void registerCallback(final ConnectivityManager connectivityManager, boolean isRetry) {
        if (this.registered) {
            return;
        }
        try {
            // The request asks for networks with capability 12, and only networks matching it
            // reach the callback.
            NetworkRequest networkRequest = new NetworkRequest.Builder().addCapability(12).build();
            // Reads the active network again just before registration, so networks the callback
            // then delivers are added to this state rather than replaced by it.
            this.updateCurrentNetwork(connectivityManager);
            connectivityManager.registerNetworkCallback(networkRequest, this.networkCallback);
            // Set only after registration succeeds, so a failed first attempt leaves the retry
            // free to register.
            this.registered = true;
        }
        catch (SecurityException securityException) {
            // On the retry this rethrow happens inside the scheduled task, not in the caller of
            // start.
            if (isRetry) {
                throw securityException;
            }
            // Try once more after a short delay; a second failure is rethrown.
            final class RetryRegistration
            extends Lambda
            implements Function0 {
                public RetryRegistration() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    this.register();
                    return Unit.INSTANCE;
                }

                public final void register() {
                    NetworkStateMonitor.this.registerCallback(connectivityManager, true);
                }
            }
            // The retry is posted under this tag with a 300 ms delay and passes isRetry true.
            this.scheduler.postDelayed("NETWORK_A11", 300L, TimeUnit.MILLISECONDS, new RetryRegistration());
        }
    }

    /**
     * Transports 1, 5 and 3 count as Unlimited and are checked first, so a network with both
     * transport 1 and transport 0 is Unlimited. Transport 0 or 2 without those gives Limited, and
     * anything else is Unknown.
     */
    private final ConnectivityMonitor.MeteredLimit typeFromCapabilities(NetworkCapabilities networkCapabilities) {
        if (networkCapabilities.hasTransport(1) || networkCapabilities.hasTransport(5) || networkCapabilities.hasTransport(3)) {
            return ConnectivityMonitor.MeteredLimit.Unlimited;
        }
        if (!networkCapabilities.hasTransport(0) && !networkCapabilities.hasTransport(2)) {
            return ConnectivityMonitor.MeteredLimit.Unknown;
        }
        return ConnectivityMonitor.MeteredLimit.Limited;
    }

    @Override
    public PaymentService checkState(TransactionType transactionType) {
        // Card payments get a session of type CardPayment plus the API-Version header list, and
        // each call asks the factory for a session.
        return this.paymentFactory.invoke(this.getSessionFactory().createSession(SessionType.CardPayment), ApiHeaders.getHeaders(), transactionType);
    }

    @Override
    public PaymentService refreshState(TransactionType transactionType) {
        // Same as checkState, but with an Api session and no extra headers.
        return this.paymentFactory.invoke(this.getSessionFactory().createSession(SessionType.Api), CollectionsKt.emptyList(), transactionType);
    }

    @Override
    public ObservableState<ConnectivityMonitor.ConnectionState> getState() {
        return this.state;
    }

    public SessionFactory getSessionFactory() {
        return this.sessionFactory;
    }

    @Override
    public void start() {
        this.registerCallback(this.connectivityManager, false);
    }

    // The first network decides, unless a later one is unlimited.
    private final ConnectivityMonitor.MeteredLimit resolveFromSet(Set<NetworkEntry> set) {
        Sequence<NetworkEntry> sequence = CollectionsKt.asSequence(set);
        // Starts at Unknown, so an empty set gives Unknown. Entries are taken in the set's
        // iteration order: an entry's limit is taken while the result is still Unknown, or
        // whenever that limit is Unlimited. Unknown, Limited, Unlimited ends as Unlimited;
        // Limited, Unknown stays Limited; Unknown, Limited gives Limited.
        ConnectivityMonitor.MeteredLimit meteredLimit = ConnectivityMonitor.MeteredLimit.Unknown;
        Iterator<NetworkEntry> iterator = sequence.iterator();
        while (iterator.hasNext()) {
            NetworkEntry networkEntry = iterator.next();
            if (networkEntry.getState() != ConnectivityMonitor.MeteredLimit.Unlimited && meteredLimit != ConnectivityMonitor.MeteredLimit.Unknown) continue;
            meteredLimit = networkEntry.getState();
        }
        return meteredLimit;
    }

    /**
     * Adds the network to the tracked set, classifying it by querying the manager. From any state
     * other than ConnectedState, including Initial and Disconnected, the set restarts with just
     * this network. Re-announcing a tracked network keeps its existing entry and limit, because
     * adding an equal element to a set leaves the old one in place.
     */
    public static final class AvailableUpdate
    extends Lambda<ConnectivityMonitor.ConnectionState>
    implements Function1<ConnectivityMonitor.ConnectionState, ConnectivityMonitor.ConnectionState> {
        public final NetworkStateMonitor monitor;
        public final Network network;

        public AvailableUpdate(Network network, NetworkStateMonitor networkStateMonitor) {
            super(1);
            this.network = network;
            this.monitor = networkStateMonitor;
        }

        @Override
        public final ConnectivityMonitor.ConnectionState invoke(ConnectivityMonitor.ConnectionState connectionState) {
            NetworkEntry networkEntry = new NetworkEntry(this.network.hashCode(), this.monitor.resolveType(this.monitor.connectivityManager, this.network));
            Set<NetworkEntry> set = connectionState instanceof ConnectivityMonitor.ConnectionState.ConnectedState ? SetsKt.plus(((ConnectivityMonitor.ConnectionState.ConnectedState)connectionState).getConsumers(), networkEntry) : SetsKt.setOf(networkEntry);
            return new ConnectivityMonitor.ConnectionState.ConnectedState(this.monitor.resolveFromSet(set), set);
        }
    }

    /**
     * Refreshes one tracked network's limit from the capabilities delivered with the event. The
     * old entry must be removed by hash first, because adding an equal entry would keep the old
     * one. Events for untracked networks, or events arriving while not connected, leave the state
     * unchanged.
     */
    public static final class CapabilitiesUpdate
    extends Lambda<ConnectivityMonitor.ConnectionState>
    implements Function1<ConnectivityMonitor.ConnectionState, ConnectivityMonitor.ConnectionState> {
        public final NetworkCapabilities capabilities;
        public final NetworkStateMonitor monitor;
        public final Network network;

        public CapabilitiesUpdate(Network network, NetworkStateMonitor networkStateMonitor, NetworkCapabilities networkCapabilities) {
            super(1);
            this.network = network;
            this.monitor = networkStateMonitor;
            this.capabilities = networkCapabilities;
        }

        @Override
        public final ConnectivityMonitor.ConnectionState invoke(ConnectivityMonitor.ConnectionState connectionState) {
            NetworkEntry networkEntry = new NetworkEntry(this.network.hashCode(), this.monitor.typeFromCapabilities(this.capabilities));
            if (connectionState instanceof ConnectivityMonitor.ConnectionState.ConnectedState) {
                ConnectivityMonitor.ConnectionState.ConnectedState connectedState = (ConnectivityMonitor.ConnectionState.ConnectedState)connectionState;
                if (connectedState.getConsumers().contains(networkEntry)) {
                    // Replace the stored entry of this network with the updated one.
                    Set<NetworkEntry> set = SetsKt.plus(SequencesKt.toSet(SequencesKt.filterNot(CollectionsKt.asSequence(connectedState.getConsumers()), new MatchesNetwork(networkEntry))), networkEntry);
                    ConnectivityMonitor.MeteredLimit limit = this.monitor.resolveFromSet(set);
                    // Looked up in the old set so its stored limit can be compared with the new
                    // one.
                    NetworkEntry stored = SequencesKt.firstOrNull(CollectionsKt.asSequence(connectedState.getConsumers()), new MatchesNetwork(networkEntry));
                    // When neither the overall limit nor this network's stored limit changes, the
                    // same instance is kept.
                    connectionState = connectedState.getLimit() != limit || set.size() != connectedState.getConsumers().size() || stored == null || stored.getState() != networkEntry.getState() ? new ConnectivityMonitor.ConnectionState.ConnectedState(limit, set) : connectedState;
                }
            }
            return connectionState;
        }

        /**
         * Hash comparison used both to drop the old entry and to find it.
         */
        public static final class MatchesNetwork
        extends Lambda<Boolean>
        implements Function1<NetworkEntry, Boolean> {
            public final NetworkEntry entry;

            public MatchesNetwork(NetworkEntry networkEntry) {
                super(1);
                this.entry = networkEntry;
            }

            @Override
            public final Boolean invoke(NetworkEntry networkEntry) {
                return networkEntry.getHash() == this.entry.getHash();
            }
        }

    }

    /**
     * Removes the lost network by hash; equals ignores the Unknown limit of the probe entry. If
     * entries remain and the network was not among them, the same state instance is returned; if
     * it was among them, the limit is recomputed. An empty remainder, or a loss while not
     * connected, yields Disconnected.
     */
    public static final class LostUpdate
    extends Lambda<ConnectivityMonitor.ConnectionState>
    implements Function1<ConnectivityMonitor.ConnectionState, ConnectivityMonitor.ConnectionState> {
        public final NetworkStateMonitor monitor;
        public final Network network;

        public LostUpdate(Network network, NetworkStateMonitor networkStateMonitor) {
            super(1);
            this.network = network;
            this.monitor = networkStateMonitor;
        }

        @Override
        public final ConnectivityMonitor.ConnectionState invoke(ConnectivityMonitor.ConnectionState connectionState) {
            if (connectionState instanceof ConnectivityMonitor.ConnectionState.ConnectedState) {
                NetworkEntry networkEntry = new NetworkEntry(this.network.hashCode(), ConnectivityMonitor.MeteredLimit.Unknown);
                ConnectivityMonitor.ConnectionState.ConnectedState connectedState = (ConnectivityMonitor.ConnectionState.ConnectedState)connectionState;
                Set<NetworkEntry> set = SetsKt.minus(connectedState.getConsumers(), networkEntry);
                if (!set.isEmpty()) {
                    if (set.size() != connectedState.getConsumers().size()) {
                        connectionState = new ConnectivityMonitor.ConnectionState.ConnectedState(this.monitor.resolveFromSet(set), set);
                    }
                    return connectionState;
                }
            }
            return ConnectivityMonitor.ConnectionState.Disconnected.INSTANCE;
        }
    }

    /**
     * Maps any previous state to Disconnected; it has no fields, so one shared INSTANCE serves
     * every event.
     */
    public static final class UnavailableUpdate
    extends Lambda<ConnectivityMonitor.ConnectionState>
    implements Function1<ConnectivityMonitor.ConnectionState, ConnectivityMonitor.ConnectionState> {
        public static final UnavailableUpdate INSTANCE = new UnavailableUpdate();

        public UnavailableUpdate() {
            super(1);
        }

        @Override
        public final ConnectivityMonitor.ConnectionState invoke(ConnectivityMonitor.ConnectionState connectionState) {
            return ConnectivityMonitor.ConnectionState.Disconnected.INSTANCE;
        }

    }

    /**
     * Replaces any previous state, including its tracked set, with a ConnectedState built from the
     * limit alone. Used on the Marshmallow-and-later path.
     */
    public static final class CurrentNetworkUpdate
    extends Lambda<ConnectivityMonitor.ConnectionState>
    implements Function1<ConnectivityMonitor.ConnectionState, ConnectivityMonitor.ConnectionState> {
        public final ConnectivityMonitor.MeteredLimit limit;

        public CurrentNetworkUpdate(ConnectivityMonitor.MeteredLimit meteredLimit) {
            super(1);
            this.limit = meteredLimit;
        }

        @Override
        public final ConnectivityMonitor.ConnectionState invoke(ConnectivityMonitor.ConnectionState connectionState) {
            return new ConnectivityMonitor.ConnectionState.ConnectedState(this.limit);
        }
    }

    /**
     * Same as CurrentNetworkUpdate, for the pre-Marshmallow path, where the limit comes from
     * isActiveNetworkMetered and is only Limited or Unlimited.
     */
    public static final class LegacyNetworkUpdate
    extends Lambda<ConnectivityMonitor.ConnectionState>
    implements Function1<ConnectivityMonitor.ConnectionState, ConnectivityMonitor.ConnectionState> {
        public final ConnectivityMonitor.MeteredLimit limit;

        public LegacyNetworkUpdate(ConnectivityMonitor.MeteredLimit meteredLimit) {
            super(1);
            this.limit = meteredLimit;
        }

        @Override
        public final ConnectivityMonitor.ConnectionState invoke(ConnectivityMonitor.ConnectionState connectionState) {
            return new ConnectivityMonitor.ConnectionState.ConnectedState(this.limit);
        }
    }

}
