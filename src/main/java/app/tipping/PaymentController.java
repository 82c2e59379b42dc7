/*
 * Declares the observable payment-configuration controller, along with the value types that
 * describe its state and the actions it handles. ControllerFactory builds the implementation
 * shown, PaymentConfigurationManager, supplying a configuration source from
 * ConfigurationSource.FACTORY and the background scheduler. States wrap a UserConfig and, once
 * loaded, a PaymentConfig. Actions carry user changes, fetched data, failures, retries, preset
 * updates and connectivity changes. No toString prints a PaymentConfig.
 */
package app.tipping;

import app.auth.model.UserConfig;
import app.diagnostics.AppInfo;
import app.state2.ObservableState;
import app.tipping2.TippingStore;
import platform.ClockFactory;
import net.ixrino.ConnectivityMonitor;
import threads.Scheduler;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

public interface PaymentController {
    public static final ControllerFactory FACTORY = ControllerFactory.INSTANCE;

    /**
     * Exposes the current State as an ObservableState, so callers can follow its transitions.
     */
    ObservableState<State> getState();

    public static final class ControllerFactory {
        public static final ControllerFactory INSTANCE = new ControllerFactory();

        private ControllerFactory() {
        }

        /**
         * Each call builds a new PaymentConfigurationManager. The app info, clock, file,
         * connectivity monitor, user state, store and listener are passed through as given; the
         * configuration source and the scheduler are chosen here.
         */
        public final PaymentController create(AppInfo appInfo, ClockFactory clockFactory, File file, ConnectivityMonitor connectivityMonitor, ObservableState<UserConfig> observableState, TippingStore tippingStore, ChangeListener changeListener) {
            return new PaymentConfigurationManager(appInfo, clockFactory, file, connectivityMonitor, observableState, tippingStore, ConfigurationSource.FACTORY.create(), Scheduler.INSTANCE.getBackgroundScheduler(), changeListener);
        }
    }

    /**
     * Base of the controller states. Every subclass here passes null to the marker constructor.
     */
    public static abstract class State {

        /**
         * State with a loaded configuration for a user; offline is a flag carried alongside it.
         */
        public static final class HasConfiguration extends State {
            private final PaymentConfig config;
            private final boolean offline;
            private final UserConfig user;

            public HasConfiguration(UserConfig userConfig, PaymentConfig paymentConfig, boolean offline) {
                super(null);
                this.user = userConfig;
                this.config = paymentConfig;
                this.offline = offline;
            }

            public final PaymentConfig getConfig() {
                return this.config;
            }

            /** The payment session's name for getConfig. */
            public final PaymentConfig getConfiguration() {
                return getConfig();
            }

            public final UserConfig getUser() {
                return this.user;
            }

            public final boolean isOffline() {
                return this.offline;
            }

            @Override
            public String toString() {
                // Prints only the session id, the user name and the offline flag, so logging this
                // state does not print the payment settings.
                return "HasConfiguration(user = (" + this.user.getSession().getId() + ", " + this.user.getName() + "), offline = " + this.offline + ')';
            }
        }

        /**
         * Like Loading and WaitingForNetwork, this carries only the user and has no configuration
         * attached.
         */
        public static final class WaitingForRetry extends State {
            private final UserConfig user;

            public WaitingForRetry(UserConfig userConfig) {
                super(null);
                this.user = userConfig;
            }

            public final UserConfig getUser() {
                return this.user;
            }

            @Override
            public String toString() {
                return "WaitingForRetry(user = (" + this.user.getSession().getId() + ", " + this.user.getName() + "))";
            }
        }

        public static final class Loading extends State {
            private final UserConfig user;

            public Loading(UserConfig userConfig) {
                super(null);
                this.user = userConfig;
            }

            public final UserConfig getUser() {
                return this.user;
            }

            @Override
            public String toString() {
                return "Loading(user = (" + this.user.getSession().getId() + ", " + this.user.getName() + "))";
            }
        }

        /**
         * Shared single instance; this state carries no user.
         */
        public static final class NoConfiguration extends State {
            public static final NoConfiguration NO_CONFIGURATION = new NoConfiguration();

            private NoConfiguration() {
                super(null);
            }

            @Override
            public String toString() {
                return "NoConfiguration";
            }
        }

        public static final class WaitingForNetwork extends State {
            private final UserConfig user;

            public WaitingForNetwork(UserConfig userConfig) {
                super(null);
                this.user = userConfig;
            }

            public final UserConfig getUser() {
                return this.user;
            }

            @Override
            public String toString() {
                return "WaitingForNetwork(user = (" + this.user.getSession().getId() + ", " + this.user.getName() + "))";
            }
        }

        /**
         * Shared single instance with no user, separate from the offline flag that
         * HasConfiguration carries.
         */
        public static final class Offline extends State {
            public static final Offline OFFLINE = new Offline();

            private Offline() {
                super(null);
            }

            @Override
            public String toString() {
                return "Offline";
            }
        }

        private State() {
        }

        /**
         * Ignores its argument and delegates to the private constructor.
         */
        public State(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Inputs to the controller. Those holding a UserConfig tie the event to that user; those
     * without a payload are shared single instances.
     */
    public static abstract class Action {

        /**
         * Carries new preset percentages. Unlike the other actions it defines equals and hashCode,
         * both based on the percentage list, so two actions with equal lists are equal.
         */
        public static final class UpdateTippingPresets extends Action {
            /**
             * Not final, and left null by the protected no-argument constructor.
             */
            private List<Integer> percentages;

            public final List<Integer> getPercentages() {
                return this.percentages;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof UpdateTippingPresets)) {
                    return false;
                }
                UpdateTippingPresets other = (UpdateTippingPresets) o;
                // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so for
                // lists both element order and values must match.
                if (!Intrinsics.areEqual(this.percentages, other.percentages)) {
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                return this.percentages.hashCode();
            }

            @Override
            public String toString() {
                return "UpdateTippingPresets(percentages=" + this.percentages + ")";
            }

            protected UpdateTippingPresets() {
                super(null);
            }

            public UpdateTippingPresets(List<Integer> percentages) {
                super(null);
                this.percentages = percentages;
            }
        }

        /**
         * Fetched configuration paired with the user it belongs to; toString leaves the config
         * out.
         */
        public static final class ConfigData extends Action {
            private final PaymentConfig config;
            private final UserConfig user;

            public ConfigData(UserConfig userConfig, PaymentConfig paymentConfig) {
                super(null);
                this.user = userConfig;
                this.config = paymentConfig;
            }

            public final PaymentConfig getConfig() {
                return this.config;
            }

            public final UserConfig getUser() {
                return this.user;
            }

            @Override
            public String toString() {
                return "ConfigData(user = (" + this.user.getSession().getId() + ", " + this.user.getName() + "))";
            }
        }

        /**
         * Carries only the user that the failed request belonged to.
         */
        public static final class RequestFailed extends Action {
            private final UserConfig user;

            public RequestFailed(UserConfig userConfig) {
                super(null);
                this.user = userConfig;
            }

            public final UserConfig getUser() {
                return this.user;
            }

            @Override
            public String toString() {
                return "RequestFailed(user = (" + this.user.getSession().getId() + ", " + this.user.getName() + "))";
            }
        }

        /**
         * Shared single instance with no user attached.
         */
        public static final class UserLogout extends Action {
            public static final UserLogout USER_LOGOUT = new UserLogout();

            private UserLogout() {
                super(null);
            }

            @Override
            public String toString() {
                return "UserLogout";
            }
        }

        public static final class UserUpdate extends Action {
            private final UserConfig user;

            public UserUpdate(UserConfig userConfig) {
                super(null);
                this.user = userConfig;
            }

            public final UserConfig getUser() {
                return this.user;
            }

            @Override
            public String toString() {
                return "UserUpdate(user = (" + this.user.getSession().getId() + ", " + this.user.getName() + "))";
            }
        }

        public static final class Retry extends Action {
            private final UserConfig user;

            public Retry(UserConfig userConfig) {
                super(null);
                this.user = userConfig;
            }

            public final UserConfig getUser() {
                return this.user;
            }

            /**
             * Prints only Retry, without the user, unlike the other actions that carry a user.
             */
            @Override
            public String toString() {
                return "Retry";
            }
        }

        /**
         * Shared single instance with no payload; IsOnline below is its counterpart.
         */
        public static final class IsOffline extends Action {
            public static final IsOffline IS_OFFLINE = new IsOffline();

            private IsOffline() {
                super(null);
            }

            @Override
            public String toString() {
                return "IsOffline";
            }
        }

        public static final class IsOnline extends Action {
            public static final IsOnline IS_ONLINE = new IsOnline();

            private IsOnline() {
                super(null);
            }

            @Override
            public String toString() {
                return "IsOnline";
            }
        }

        private Action() {
        }

        /**
         * Ignores its argument and delegates to the private constructor; every Action subclass
         * here passes null.
         */
        public Action(DefaultConstructorMarker marker) {
            this();
        }
    }
}
