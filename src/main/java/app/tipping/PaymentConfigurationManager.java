/*
 * Keeps the card payment configuration for the signed-in user in step with login and connectivity
 * by running a state machine over PaymentController.State. The two observers, backend responses
 * via ResponseCallback and a delayed retry timer all turn events into Actions and pass them to
 * action, which posts a task that runs reduce over the current state. reduce hands each state to
 * its own reducer, and each reducer maps an action to the next state with no side effects. The
 * state holder is created with mutate as its callback, so fetches, retries, cache writes and
 * tipping store updates happen there. A fetch first tries a versioned cache file keyed to user id
 * and device id, and calls the backend's cardpayment/getconfig endpoint only when that record is
 * unusable.
 */
package app.tipping;

import app.auth.model.SessionInfo;
import app.auth.model.UserConfig;
import app.diagnostics.AppInfo;
import app.payment.LimitListBuilder;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import app.tipping2.TippingStore;
import app.tipping.PaymentConfig.GratuityConfig;
import app.tipping.PaymentConfig.TippingPresets;
import platform.ClockFactory;
import logging.Logger;
import gratuity.Gratuity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import net.ixrino.ConnectivityMonitor;
import net.ixrino.PaymentService;
import threads.Scheduler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Every reduction that action starts runs as a task on taskScheduler, which is also the scheduler
 * both observers are subscribed on; the state holder is the only field that changes after
 * construction.
 */
public final class PaymentConfigurationManager implements PaymentController {
    private final AppInfo appInfo;
    private final ClockFactory timeSource;
    /**
     * Holds a single record, written by saveToCache and read back by restoreFromCache in the same
     * field order: format number 2, save time from the clock, user id, device id, then the
     * PaymentConfig body.
     */
    private final File cacheFile;
    private final ConnectivityMonitor backendClient;
    private final TippingStore analyticsTracker;
    private final ConfigurationSource responseParser;
    private final Scheduler taskScheduler;
    private final ChangeListener stateListener;
    /**
     * Starts at Offline; its change callback forwards each old and new state pair to mutate, so
     * side effects are driven by transitions rather than by the actions themselves.
     */
    private final MutableState<PaymentController.State> state;
    private final ValueListener<UserConfig> configObserver;
    private final ValueListener<ConnectivityMonitor.ConnectionState> paymentStateObserver;

    public PaymentConfigurationManager(
            AppInfo appInfo, 
            ClockFactory timeSource, 
            File cacheFile, 
            ConnectivityMonitor backendClient, 
            ObservableState<UserConfig> userState, 
            TippingStore analyticsTracker, 
            ConfigurationSource responseParser, 
            Scheduler taskScheduler,
            ChangeListener stateListener
    ) {
        this.appInfo = appInfo;
        this.timeSource = timeSource;
        this.cacheFile = cacheFile;
        this.backendClient = backendClient;
        this.analyticsTracker = analyticsTracker;
        this.responseParser = responseParser;
        this.taskScheduler = taskScheduler;
        this.stateListener = stateListener;
        // Example when the user arrives before connectivity: Offline plus UserUpdate gives
        // WaitingForNetwork, then IsOnline gives Loading. The other order gives Offline,
        // NoConfiguration, then Loading. Both paths end in Loading, and entering Loading makes
        // mutate call fetchConfig.
        this.state = MutableState.Companion.create(PaymentController.State.Offline.OFFLINE, (oldState, newState) -> {
            mutate(oldState, newState);
            return Unit.INSTANCE;
        });

        // A null user is treated as a logout; any other value, including a repeat of the same
        // user, becomes a UserUpdate, and the reducers decide whether it matters.
        configObserver = new ValueListener<UserConfig>() {
            @Override
            public void onChanged(UserConfig user) {
                if (user == null) {
                    PaymentConfigurationManager.this.action(PaymentController.Action.UserLogout.USER_LOGOUT);
                } else {
                    PaymentConfigurationManager.this.action(new PaymentController.Action.UserUpdate(user));
                }
            }
        };

        // Connection states other than Disconnected and ConnectedState produce no action and leave
        // the state unchanged.
        paymentStateObserver = new ValueListener<ConnectivityMonitor.ConnectionState>() {
            @Override
            public void onChanged(ConnectivityMonitor.ConnectionState paymentState) {
                if (paymentState instanceof ConnectivityMonitor.ConnectionState.Disconnected) {
                    PaymentConfigurationManager.this.action(PaymentController.Action.IsOffline.IS_OFFLINE);
                } else if (paymentState instanceof ConnectivityMonitor.ConnectionState.ConnectedState) {
                    PaymentConfigurationManager.this.action(PaymentController.Action.IsOnline.IS_ONLINE);
                }
            }
        };
        
        // Both subscriptions deliver on taskScheduler, so observer callbacks and the reductions
        // they post share one scheduler.
        this.backendClient.getState().subscribe(paymentStateObserver, taskScheduler);
        
        userState.subscribe(configObserver, taskScheduler);
    }

    /**
     * Returns true when either the session user id or the device id differs; Objects.equals treats
     * two null ids as equal, so two users with null ids and equal device ids count as the same.
     */
    private boolean differs(UserConfig user1, UserConfig user2) {
        return !Objects.equals(user1.getSession().getUserId(), user2.getSession().getUserId()) ||
                !Objects.equals(user1.getDeviceId(), user2.getDeviceId());
    }

    /**
     * Called only from mutate when a load starts. A cache hit does not change state inline: it
     * posts ConfigData through action, so the reduction runs in a later task while the state is
     * still Loading(user).
     */
    private void fetchConfig(UserConfig user) {
        PaymentConfig cached = restoreFromCache(user);
        if (cached != null) {
            action(new PaymentController.Action.ConfigData(user, cached));
            return;
        }
        // The request body comes from the app info and the current clock and is logged at debug
        // level before it is sent.
        String message = RequestBuilder.INSTANCE.create(appInfo, timeSource.getClock()).build();
        PaymentUtils.forLogger(Logger.Companion).debug(Intrinsics.stringPlus("App -> Backend ", message));
        // The callback captures the user the fetch was started for, so every Action it sends back
        // is tagged with that user and can be compared against the current state by the reducers.
        backendClient.checkState(net.ixrino.TransactionType.Payment)
                .connect("cardpayment/getconfig", message, new ResponseCallback(user, responseParser, analyticsTracker, new Function1() {
                    @Override
                    public Unit invoke(Object o) {
                        final PaymentController.Action action = (PaymentController.Action) o;
                        PaymentConfigurationManager.this.action(action);
                        return Unit.INSTANCE;
                    }
                }));
    }

    /**
     * Handles actions once a configuration is loaded. The offline flag only toggles, so a lost
     * connection keeps the config and user usable instead of discarding them.
     */
    private PaymentController.State reduceLoaded(PaymentController.State.HasConfiguration state, PaymentController.Action action) {
        PaymentController.State instance;
        // If the flag already matches, the same instance is returned, so repeated connectivity
        // events leave the state untouched.
        if (action instanceof PaymentController.Action.IsOnline) {
            if (!state.isOffline()) {
                instance = state;
            } else {
                instance = new PaymentController.State.HasConfiguration(state.getUser(), state.getConfig(), false);
            }
        } else if (action instanceof PaymentController.Action.IsOffline) {
            if (state.isOffline()) {
                instance = state;
            } else {
                instance = new PaymentController.State.HasConfiguration(state.getUser(), state.getConfig(), true);
            }
        } else if (action instanceof PaymentController.Action.Retry) {
            instance = state;
        } else if (action instanceof PaymentController.Action.UserLogout) {
            // Logout returns to the state that matches connectivity: Offline when the flag is set,
            // NoConfiguration when online.
            instance = state.isOffline() ? PaymentController.State.Offline.OFFLINE : PaymentController.State.NoConfiguration.NO_CONFIGURATION;
        } else if (action instanceof PaymentController.Action.UserUpdate) {
            UserConfig currentUser = state.getUser();
            UserConfig newUser = ((PaymentController.Action.UserUpdate)action).getUser();
            // A refresh for the same id and device keeps the loaded config. A different user while
            // online gives Loading, which starts a fetch; while offline it gives WaitingForNetwork
            // until IsOnline arrives.
            if (!differs(currentUser, newUser)) {
                instance = state;
            } else {
                instance = state.isOffline() ? new PaymentController.State.WaitingForNetwork(newUser) : new PaymentController.State.Loading(newUser);
            }
        } else if (action instanceof PaymentController.Action.RequestFailed) {
            instance = state;
        } else if (action instanceof PaymentController.Action.ConfigData) {
            instance = state;
        } else {
            // Unknown action types fail with NoWhenBranchMatchedException rather than being
            // ignored; preset updates rebuild only the percentages and keep the user and offline
            // flag.
            if (!(action instanceof PaymentController.Action.UpdateTippingPresets)) {
                throw new NoWhenBranchMatchedException();
            }
            List percentages = ((PaymentController.Action.UpdateTippingPresets)action).getPercentages();
            PaymentConfig config = state.getConfig().withPercentages(percentages);

            instance = new PaymentController.State.HasConfiguration(state.getUser(), config, state.isOffline());
        }
        return instance;
    }

    /**
     * Handles actions while a fetch for state.getUser() is in progress.
     */
    private PaymentController.State reduceFetching(PaymentController.State.Loading state, PaymentController.Action action) {
        PaymentController.State instance;
        if (action instanceof PaymentController.Action.IsOnline) {
            instance = state;
        } else if (action instanceof PaymentController.Action.IsOffline) {
            // Going offline leaves Loading. A response that arrives later finds WaitingForNetwork,
            // which ignores both ConfigData and RequestFailed, and the next IsOnline re-enters
            // Loading, which starts a fresh fetch.
            instance = new PaymentController.State.WaitingForNetwork(state.getUser());
        } else if (action instanceof PaymentController.Action.Retry) {
            instance = state;
        } else if (action instanceof PaymentController.Action.UserLogout) {
            instance = PaymentController.State.NoConfiguration.NO_CONFIGURATION;
        } else if (action instanceof PaymentController.Action.UserUpdate) {
            // Only the user id is compared here, so a UserUpdate that changes just the device id
            // keeps the current load.
            String oldUserId = state.getUser().getSession().getUserId();
            String newUserId = ((PaymentController.Action.UserUpdate)action).getUser().getSession().getUserId();
            if (Objects.equals(oldUserId, newUserId)) {
                instance = state;
            } else {
                instance = new PaymentController.State.Loading(((PaymentController.Action.UserUpdate)action).getUser());
            }
        } else if (action instanceof PaymentController.Action.RequestFailed) {
            // Compares by object identity, so only a failure carrying the same UserConfig instance
            // as the load moves to WaitingForRetry; a failure from an earlier load started with
            // another instance is ignored.
            if (state.getUser() != ((PaymentController.Action.RequestFailed)action).getUser()) {
                instance = state;
            } else {
                instance = new PaymentController.State.WaitingForRetry(state.getUser());
            }
        } else if (action instanceof PaymentController.Action.ConfigData) {
            UserConfig oldUser = state.getUser();
            UserConfig user = ((PaymentController.Action.ConfigData)action).getUser();
            // Uses both id and device id. The new state keeps the Loading user, not the one in the
            // action, and starts with offline false.
            if (!differs(oldUser, user)) {
                PaymentConfig cfg = ((PaymentController.Action.ConfigData)action).getConfig();
                instance = new PaymentController.State.HasConfiguration(state.getUser(), cfg, false);
            } else {
                instance = state;
            }
        } else if (action instanceof PaymentController.Action.UpdateTippingPresets) {
            instance = state;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return instance;
    }

    /**
     * NoConfiguration is the online state with no user: only a user update, which starts a load,
     * or going offline changes it.
     */
    private PaymentController.State reduceError(PaymentController.State.NoConfiguration state, PaymentController.Action action) {
        State instance;
        if (action instanceof PaymentController.Action.IsOnline) {
            instance = state;
        } else if (action instanceof PaymentController.Action.IsOffline) {
            instance = PaymentController.State.Offline.OFFLINE;
        } else if (action instanceof PaymentController.Action.Retry) {
            instance = state;
        } else if (action instanceof PaymentController.Action.UserLogout) {
            instance = state;
        } else if (action instanceof PaymentController.Action.UserUpdate) {
            // Any user, even a repeat, starts a load from here because there is no current user to
            // compare against.
            instance = new PaymentController.State.Loading(((PaymentController.Action.UserUpdate)action).getUser());
        } else if (action instanceof PaymentController.Action.RequestFailed) {
            instance = state;
        } else if (action instanceof PaymentController.Action.ConfigData) {
            instance = state;
        } else if (action instanceof PaymentController.Action.UpdateTippingPresets) {
            instance = state;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return instance;
    }

    /**
     * Offline is the initial state: no user and no connection. Going online gives NoConfiguration;
     * a user gives WaitingForNetwork.
     */
    private PaymentController.State reduceInitial(PaymentController.State.Offline state, PaymentController.Action action) {
        PaymentController.State instance;
        if (action instanceof PaymentController.Action.IsOnline) {
            instance = PaymentController.State.NoConfiguration.NO_CONFIGURATION;
        } else if (action instanceof PaymentController.Action.IsOffline) {
            instance = state;
        } else if (action instanceof PaymentController.Action.Retry) {
            instance = state;
        } else if (action instanceof PaymentController.Action.UserLogout) {
            instance = state;
        } else if (action instanceof PaymentController.Action.UserUpdate) {
            instance = new PaymentController.State.WaitingForNetwork(((PaymentController.Action.UserUpdate)action).getUser());
        } else if (action instanceof PaymentController.Action.RequestFailed) {
            instance = state;
        } else if (action instanceof PaymentController.Action.ConfigData) {
            instance = state;
        } else if (action instanceof PaymentController.Action.UpdateTippingPresets) {
            instance = state;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return instance;
    }

    /**
     * Holds a user until connectivity returns. IsOnline gives Loading, whose entry makes mutate
     * fetch for this user.
     */
    private PaymentController.State reduceReady(PaymentController.State.WaitingForNetwork state, PaymentController.Action action) {
        PaymentController.State instance;
        if (action instanceof PaymentController.Action.IsOnline) {
            instance = new PaymentController.State.Loading(state.getUser());
        } else if (action instanceof PaymentController.Action.IsOffline) {
            instance = state;
        } else if (action instanceof PaymentController.Action.Retry) {
            instance = state;
        } else if (action instanceof PaymentController.Action.UserLogout) {
            // Logout while waiting for the network goes to Offline, since no connection is known
            // to exist.
            instance = PaymentController.State.Offline.OFFLINE;
        } else if (action instanceof PaymentController.Action.UserUpdate) {
            String oldUserId = state.getUser().getSession().getUserId();
            String newUserId = ((PaymentController.Action.UserUpdate)action).getUser().getSession().getUserId();
            // Only the user id is compared here; a new id replaces the waiting user but still
            // waits for the network.
            if (Objects.equals(oldUserId, newUserId)) {
                instance = state;
            } else {
                instance = new PaymentController.State.WaitingForNetwork(((PaymentController.Action.UserUpdate)action).getUser());
            }
        } else if (action instanceof PaymentController.Action.RequestFailed) {
            instance = state;
        } else if (action instanceof PaymentController.Action.ConfigData) {
            instance = state;
        } else  if (action instanceof PaymentController.Action.UpdateTippingPresets) {
            instance = state;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return instance;
    }

    /**
     * Entered after a failed fetch; mutate arms a 10-second timer on entry. Every other state
     * ignores Retry, so a timer that fires after the state has moved on has no effect.
     */
    private PaymentController.State reduceRetrying(PaymentController.State.WaitingForRetry state, PaymentController.Action action) {
        PaymentController.State instance;
        if (action instanceof PaymentController.Action.IsOnline) {
            // IsOnline here re-enters Loading at once without waiting for the timer.
            instance = new PaymentController.State.Loading(state.getUser());
        } else if (action instanceof PaymentController.Action.IsOffline) {
            instance = new PaymentController.State.WaitingForNetwork(state.getUser());
        } else if (action instanceof PaymentController.Action.Retry) {
            // Example: WaitingForRetry(u1) with Retry(u1) gives Loading(u1) and a new fetch.
            // Retry(u2) from an earlier timer leaves the state as it is, because the ids differ.
            String retryForUserId = ((PaymentController.Action.Retry)action).getUser().getSession().getUserId();
            String currentUserId = state.getUser().getSession().getUserId();
            if (Objects.equals(retryForUserId, currentUserId)) {
                instance = new PaymentController.State.Loading(state.getUser());
            } else {
                instance = state;
            }
        } else if (action instanceof PaymentController.Action.UserLogout) {
            instance = PaymentController.State.NoConfiguration.NO_CONFIGURATION;
        } else if (action instanceof PaymentController.Action.UserUpdate) {
            // A user change restarts loading at once for the new user, whatever its id.
            instance = new PaymentController.State.Loading(((PaymentController.Action.UserUpdate)action).getUser());
        } else if (action instanceof PaymentController.Action.RequestFailed) {
            instance = state;
        } else if (action instanceof PaymentController.Action.ConfigData) {
            instance = state;
        } else if (action instanceof  PaymentController.Action.UpdateTippingPresets) {
            instance = state;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return instance;
    }

    /**
     * Returns the cached config only when the file exists and every header check passes; otherwise
     * null, which makes fetchConfig go to the backend.
     */
    private PaymentConfig restoreFromCache(UserConfig user) {
        PaymentConfig cached = null;
        try {
            if (cacheFile.exists()) {
                FileInputStream stream = new FileInputStream(cacheFile);
                Throwable throwable = null;
                try {
                    DataInputStream buffered = new DataInputStream(stream);
                    int version = buffered.readInt();
                    // A record in any other format number is ignored.
                    if (version != 2) {
                        return null;
                    }
                    long timeMillis = buffered.readLong();
                    // Age is the current clock time minus the saved time. Example: saved at 1000,
                    // now 5000, age 4000; the record is rejected only if 4000 exceeds the limit,
                    // so an age equal to the limit still passes.
                    long lifetime = timeSource.getClock().now() - timeMillis;
                    long maxAge = PaymentUtils.getCacheMaxAge();
                    if (lifetime > maxAge) {
                        return null;
                    }
                    // The header must match both the session user id and the device id, in the
                    // order saveToCache wrote them.
                    String userId = buffered.readUTF();
                    if (!Objects.equals(userId, user.getSession().getUserId())) {
                        return null;
                    }
                    String deviceId = buffered.readUTF();
                    if (!Objects.equals(deviceId, user.getDeviceId())) {
                        return null;
                    }
                    // Returning from inside the try still runs the finally block, so the stream is
                    // closed on every path, including the early null returns.
                    return PaymentConfig.COMPANION.read(buffered, user.getSession(), analyticsTracker);
                }
                catch (Throwable t) {
                    // The exception is kept so closeFinally can close the stream without hiding
                    // it, and is then rethrown. Only IOException is caught below; any other
                    // Throwable leaves the method.
                    throwable = t;
                    throw t;
                }
                finally {
                    CloseableKt.closeFinally(stream, throwable);
                }
            }
        }
        catch (IOException ex) {
            PaymentUtils.forLogger(Logger.Companion).error("Error while restoring cache", ex);
        }
        // Reached only when the file does not exist or an IOException was caught and logged; both
        // give null.
        return cached;
    }

    /**
     * Written whenever the state first becomes HasConfiguration. A config that was just restored
     * from the cache is therefore written back with a fresh save time.
     */
    private void saveToCache(UserConfig user, PaymentConfig configuration) {
        try {
            if (!this.cacheFile.exists()) {
                this.cacheFile.createNewFile();
            }
            // Opening with FileOutputStream truncates the file, so the new record replaces the old
            // one instead of being appended.
            FileOutputStream stream = new FileOutputStream(this.cacheFile);
            Throwable throwable = null;
            try {
                DataOutputStream buffered = new DataOutputStream(stream);
                // The order of these writes must match the reads in restoreFromCache exactly, or
                // cached records fail the header checks.
                buffered.writeInt(2);
                buffered.writeLong(this.timeSource.getClock().now());
                String m = user.getSession().getUserId();
                // writeUTF needs a value, so a missing user id is written as an empty string.
                if (m == null) {
                    m = "";
                }
                buffered.writeUTF(m);
                buffered.writeUTF(user.getDeviceId());
                configuration.write(buffered);
            }
            catch (Throwable t) {
                throwable = t;
                throw t;
            }
            finally {
                CloseableKt.closeFinally(stream, throwable);
            }
        }
        catch (IOException ex) {
            // Failures are only logged; the state transition that triggered the save is not
            // affected.
            PaymentUtils.forLogger(Logger.Companion).error("Error while saving cache", ex);
        }
    }

    /**
     * Entry point for every event, whether from observers, fetch callbacks or the retry timer. It
     * posts a task rather than reducing inline, so calls made from inside mutate do not run inside
     * the current update.
     */
    public void action(final PaymentController.Action action) {
        taskScheduler.postImmediately(new Function0() {
            @Override
            public Object invoke() {
                PaymentConfigurationManager.this.getState().update(new Function1() {
                    @Override
                    public Object invoke(Object o) {
                        final PaymentController.State state = (PaymentController.State) o;
                        // The reduction reads the state current when the task runs, not when
                        // action was called, so actions are applied in the order their tasks run.
                        PaymentController.State newState = PaymentConfigurationManager.this.reduce(state, action);

                        PaymentUtils.forLogger(Logger.Companion).debug(
                                "State: " + state + " -> " + newState + ". Action: " + action);

                        return newState;
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public MutableState<PaymentController.State> getState() {
        return state;
    }

    /**
     * Runs the side effects of one transition; the decisions depend only on the old and new state
     * types and their contents.
     */
    public final void mutate(final PaymentController.State oldState, final PaymentController.State newState) {
        if (newState instanceof PaymentController.State.Loading) {
            if (oldState instanceof PaymentController.State.Loading) {
                String oldUserId = ((PaymentController.State.Loading)oldState).getUser().getSession().getUserId();
                String newUserId = ((PaymentController.State.Loading)newState).getUser().getSession().getUserId();
                String oldDeviceId = ((PaymentController.State.Loading)oldState).getUser().getDeviceId();
                String newDeviceId = ((PaymentController.State.Loading)newState).getUser().getDeviceId();
                // Example: moving from Loading(u1, d1) to Loading(u2, d1) fetches again for u2.
                // Moving from Loading(u1, d1) to an equal Loading(u1, d1) does not, which avoids a
                // second request for the same load.
                if (!Objects.equals(oldUserId, newUserId) || !Objects.equals(oldDeviceId, newDeviceId)) {
                    fetchConfig(((PaymentController.State.Loading)newState).getUser());
                }
            } else {
                fetchConfig(((PaymentController.State.Loading)newState).getUser());
            }
        }
        // The timer is armed only on entry to WaitingForRetry, so staying in that state never
        // schedules a second Retry. The Retry carries the user from this state so reduceRetrying
        // can check it when it fires.
        if (newState instanceof PaymentController.State.WaitingForRetry && !(oldState instanceof PaymentController.State.WaitingForRetry)) {
            taskScheduler.postDelayed("PaymentConfigurationManager::Action::Retry",
                    10L, TimeUnit.SECONDS, new Function0() {
                        @Override
                        public Object invoke() {
                            PaymentConfigurationManager.this.action(new PaymentController.Action.Retry(((PaymentController.State.WaitingForRetry)newState).getUser()));
                            return Unit.INSTANCE;
                        }
                    });
        }
        // Only the first transition into HasConfiguration writes the cache; later changes within
        // HasConfiguration, such as offline toggles or preset updates, are not saved.
        if (newState instanceof PaymentController.State.HasConfiguration && !(oldState instanceof PaymentController.State.HasConfiguration)) {
            saveToCache(((PaymentController.State.HasConfiguration)newState).getUser(), ((PaymentController.State.HasConfiguration)newState).getConfig());
        }
        // Between two loaded states with a new gratuity config, the tipping store is updated when
        // the old config had no gratuity or its roundsUp value changed; the new roundsUp value is
        // what gets stored.
        if (newState instanceof PaymentController.State.HasConfiguration && oldState instanceof PaymentController.State.HasConfiguration 
                && ((PaymentController.State.HasConfiguration)newState).getConfig().getGratuity() != null) {
            GratuityConfig gratuity = ((PaymentController.State.HasConfiguration)oldState).getConfig().getGratuity();
            if (gratuity == null || gratuity.isRoundsUp() != ((PaymentController.State.HasConfiguration)newState).getConfig().getGratuity().isRoundsUp()) {
                this.analyticsTracker.setTippingEnabled(((PaymentController.State.HasConfiguration)newState).getUser().getSession().getUserId(), ((PaymentController.State.HasConfiguration)newState).getConfig().getGratuity().isRoundsUp());
            }
        }
        // When both the old and the new gratuity use percentage presets, the new percentages are
        // stored for the user, for example after UpdateTippingPresets.
        if (newState instanceof PaymentController.State.HasConfiguration && oldState instanceof PaymentController.State.HasConfiguration && ((PaymentController.State.HasConfiguration)newState).getConfig().getGratuity() != null) {
            GratuityConfig oldTippingConfig = ((PaymentController.State.HasConfiguration)oldState).getConfig().getGratuity();
            Gratuity oldPercentages = (oldTippingConfig == null) ? null : oldTippingConfig.getType();
            if (oldPercentages instanceof Gratuity.Percent && ((PaymentController.State.HasConfiguration)newState).getConfig().getGratuity().getType() instanceof Gratuity.Percent) {
                Gratuity.Percent newTippingConfig = (Gratuity.Percent)((PaymentController.State.HasConfiguration)newState).getConfig().getGratuity().getType();
                this.analyticsTracker.setPercentages(((PaymentController.State.HasConfiguration)newState).getUser().getSession().getUserId(), newTippingConfig.getAmounts());
            }
        }
        // The tipping reporter hears every change of state, last, after the fetch, retry and cache
        // side effects for this transition.
        stateListener.onStateChanged(oldState, newState);
    }

    /**
     * Dispatches on the concrete state type to its reducer; a state of any other type throws
     * NoWhenBranchMatchedException.
     */
    public final PaymentController.State reduce(final PaymentController.State state, final PaymentController.Action action) {
        PaymentController.State result;
        if (state instanceof PaymentController.State.Offline) {
            result = reduceInitial((PaymentController.State.Offline)state, action);
        } else if (state instanceof PaymentController.State.WaitingForRetry) {
            result = reduceRetrying((PaymentController.State.WaitingForRetry)state, action);
        } else if (state instanceof PaymentController.State.NoConfiguration) {
            result = reduceError((PaymentController.State.NoConfiguration)state, action);
        } else if (state instanceof PaymentController.State.WaitingForNetwork) {
            result = reduceReady((PaymentController.State.WaitingForNetwork)state, action);
        } else if (state instanceof PaymentController.State.Loading) {
            result = reduceFetching((PaymentController.State.Loading)state, action);
        } else {
            if (!(state instanceof PaymentController.State.HasConfiguration)) {
                throw new NoWhenBranchMatchedException();
            }
            result = reduceLoaded((PaymentController.State.HasConfiguration)state, action);
        }
        return result;
    }

    /**
     * Converts the backend reply for one user into exactly one Action per reply path, sent through
     * listener, which in this class posts it via action.
     */
    public static final class ResponseCallback implements PaymentService.Callback {
        private final UserConfig user;
        private final ConfigurationSource responseParser;
        private final TippingStore analyticsTracker;
        private final Function1<PaymentController.Action, Unit> listener;

        public ResponseCallback(UserConfig user, ConfigurationSource responseParser, TippingStore analyticsTracker, Function1<? super PaymentController.Action, Unit> listener) {
            this.user = user;
            this.responseParser = responseParser;
            this.analyticsTracker = analyticsTracker;
            this.listener = (Function1<PaymentController.Action, Unit>)listener;
        }

        /**
         * Returns null when the response has no gratuity section or an unrecognised amount type,
         * so the resulting PaymentConfig has no tipping configuration.
         */
        private GratuityConfig toTipConfig(final ConfigResponse.GratuityDto dto, final SessionInfo session) {
            GratuityConfig loc;
            if (dto == null) {
                loc = null;
            } else {
                final Gratuity percentages;
                // With the terminal-percentage-tipping feature, the type is percentage presets
                // taken from the tipping store for this user, and the response's amount type is
                // not consulted.
                if (session.getFeatures().contains("terminal-percentage-tipping")) {
                    percentages = new Gratuity.Percent(analyticsTracker.getPercentages(session.getUserId()));
                } else {
                    final String amountType = dto.getAmountType();
                    if (Intrinsics.areEqual(amountType, "TOTAL_AMOUNT")) {
                        percentages = Gratuity.Total.instance;
                    } else if (Intrinsics.areEqual(amountType, "EXTRA_AMOUNT")) {
                        percentages = Gratuity.Extra.instance;
                    } else {
                        // Unknown gratuity type: no tipping configuration
                        return null;
                    }
                }
                // The default percentage comes from the session. Example: "15" gives 15, while
                // null or a non-number such as "abc" gives 25.
                Integer n2 = null;
                int defaultPercentage;
                try {
                    final String percentage2 = session.getPercentage();
                    n2 = ((percentage2 != null) ? Integer.parseInt(percentage2) : null);
                    if (n2 == null) {
                        defaultPercentage = 25;
                    }
                    else {
                        defaultPercentage = n2;
                    }
                }
                catch (NumberFormatException ex) {
                    defaultPercentage = 25;
                }
                // Any rounding mode other than the string "02", including null, sets roundsUp to
                // true.
                final boolean roundsUp = !Intrinsics.areEqual(dto.getRoundingMode(), "02");
                final Set<String> flags = session.getFlags();
                int gratuityFlag = 0;
                // Sets the flag when any session flag equals "GRATUITY"; an empty set skips the
                // loop and leaves it 0.
                flagSearch: {
                    if (!(flags instanceof Collection) || !flags.isEmpty()) {
                        final Iterator<String> iterator = flags.iterator();
                        while (iterator.hasNext()) {
                            final String next = iterator.next();
                            if (Intrinsics.areEqual(next, "GRATUITY")) {
                                gratuityFlag = 1;
                                break flagSearch;
                            }
                        }
                    }
                    gratuityFlag = 0;
                }
                // The enabled value passed here is read from the tipping store for this user, not
                // from the response.
                loc = new GratuityConfig(percentages, gratuityFlag != 0, analyticsTracker.isTippingEnabled(session.getUserId()), dto.getLabel(), defaultPercentage, roundsUp);
            }
            return loc;
        }

        /**
         * Maps the presets section directly to version and values, or to null when the section is
         * absent.
         */
        private TippingPresets toRangeConfig(final ConfigResponse.PresetsDto presetsDto) {
            TippingPresets rangeConfig;
            if (presetsDto == null) {
                rangeConfig = null;
            }
            else {
                rangeConfig = new TippingPresets(presetsDto.getVersion(), presetsDto.getValues());
            }
            return rangeConfig;
        }

        @Override
        public void onSuccess(final PaymentService.Result2 result) {
            try {
                // A transport-level failure is reported without reading the body.
                if (!result.isSuccessful()) {
                    PaymentUtils.forLogger(Logger.Companion).debug(Intrinsics.stringPlus("App <- Backend http code: ", result.getCode()));
                    this.listener.invoke(new PaymentController.Action.RequestFailed(this.user));
                    return;
                } 
                final String msg = result.getBody();
                PaymentUtils.forLogger(Logger.Companion).debug(Intrinsics.stringPlus("App <- Backend ", msg));
                if (msg == null) {
                    this.listener.invoke(new PaymentController.Action.RequestFailed(this.user));
                    return;
                }
                
                // The parsed status is checked separately from the HTTP result, so a successful
                // HTTP reply can still carry a failure status.
                final ConfigResponse response = this.responseParser.parse(msg);
                
                if (response.getStatus() != 200) {
                    this.listener.invoke(new PaymentController.Action.RequestFailed(this.user));
                    int status = response.getStatus();
                    // Server errors (5xx)
                    if (500 <= status && status <= 599) {
                        // After RequestFailed, only statuses 500 to 599 also call complete on the
                        // result.
                        result.complete();
                    }
                } else {
                    // Builds the config from the user's session currency name, the limits list
                    // built from the user's limits, and the response's enabled flag, presets and
                    // gratuity section.
                    PaymentConfig config = new PaymentConfig(
                        Currency.getInstance(user.getSession().getCurrency().name()),
                        LimitListBuilder.buildLimitList(this.user.getLimits()),
                        response.getEnabled(),
                        toRangeConfig(response.getPresets()),
                        toTipConfig(response.getGratuity(), this.user.getSession())
                    );
                    this.listener.invoke(new PaymentController.Action.ConfigData(this.user, config));
                }
            } catch (IOException ex) {
                PaymentUtils.forLogger(Logger.Companion).error("Response processing failed", ex);
                this.listener.invoke(new PaymentController.Action.RequestFailed(this.user));
            }
        }

        @Override
        public void onError(final IOException ex) {
            PaymentUtils.forLogger(Logger.Companion).error("Request failed", ex);
            this.listener.invoke(new PaymentController.Action.RequestFailed(this.user));
        }
    }
}
