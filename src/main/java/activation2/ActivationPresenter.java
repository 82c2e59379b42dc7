/*
 * Declares the contract between a screen and the activation logic: events go in through dispatch,
 * and the current ActivationState is read or watched through getState. States and events are small
 * immutable classes whose only shared behaviour is toString returning a label, so a log line
 * shows, for example, "Activated(true)" or "setEnabled(false)". Parameterless states are
 * singletons reached through INSTANCE, while states and events with data are built fresh for each
 * use.
 */
package activation2;

import java.util.UUID;

import app.state2.ObservableState;

import kotlin.jvm.internal.DefaultConstructorMarker;

public interface ActivationPresenter {
    /**
     * Points at the single Defaults instance, which holds no members.
     */
    Defaults DEFAULTS = Defaults.INSTANCE;

    void dispatch(ActivationEvent event);

    /**
     * Read-only view. ActivationPresenterImpl returns a mutable subtype.
     */
    ObservableState<ActivationState> getState();

    abstract class ActivationState {
        private final String message;

        private ActivationState(String message) {
            this.message = message;
        }

        /**
         * Subclasses pass null as the ignored marker, so only the message reaches the private
         * constructor.
         */
        public ActivationState(String message, DefaultConstructorMarker marker) {
            this(message);
        }

        @Override
        public String toString() {
            return message;
        }

        /**
         * ActivationPresenterImpl shows this while the service reports Initial, Starting or
         * NotAuthenticated, and also starts its state with it by default.
         */
        public static final class UnknownState extends ActivationState {
            public static final ActivationState.UnknownState INSTANCE = new ActivationState.UnknownState();

            private UnknownState() {
                super("Unknown", null);
            }
        }

        public static final class FeatureNotEnabledState extends ActivationState {
            public static final ActivationState.FeatureNotEnabledState INSTANCE = new ActivationState.FeatureNotEnabledState();

            private FeatureNotEnabledState() {
                super("FeatureNotEnabled", null);
            }
        }

        public static final class ActivatingState extends ActivationState {
            public static final ActivationState.ActivatingState INSTANCE = new ActivationState.ActivatingState();

            private ActivatingState() {
                super("Activating", null);
            }
        }

        public static final class ActivationFailedState extends ActivationState {
            /**
             * The failure kind behind this state. The label stays "ActivationFailed" whatever the
             * cause, so read getCause to tell kinds apart.
             */
            private final ActivationError cause;

            public ActivationFailedState(ActivationError cause) {
                super("ActivationFailed", null);
                this.cause = cause;
            }

            public final ActivationError getCause() {
                return this.cause;
            }
        }

        public static final class NotActivatedState extends ActivationState {
            public static final ActivationState.NotActivatedState INSTANCE = new ActivationState.NotActivatedState();

            private NotActivatedState() {
                super("NotActivated", null);
            }
        }

        public static final class ActivatedState extends ActivationState {
            /**
             * Copied from the service's activated state. It is also part of the label, so
             * ActivatedState(false) prints "Activated(false)".
             */
            private final boolean active;

            public ActivatedState(boolean active) {
                super("Activated(" + active + ")", null);
                this.active = active;
            }

            public final boolean getActive() {
                return this.active;
            }
        }
    }

    abstract class ActivationEvent {
        private final String message;

        private ActivationEvent(String message) {
            this.message = message;
        }

        public ActivationEvent(String message, DefaultConstructorMarker marker) {
            this(message);
        }

        @Override
        public String toString() {
            return message;
        }

        public static final class ActivateEvent extends ActivationEvent {
            /**
             * Handed through unchanged to the service's own ActivateEvent, so the service sees the
             * same UUID the caller chose.
             */
            private final UUID requestId;

            public ActivateEvent(UUID requestId) {
                super("Activate", null);
                this.requestId = requestId;
            }

            public final UUID getRequestId() {
                return this.requestId;
            }
        }

        public static final class SetEnabledEvent extends ActivationEvent {
            private final boolean enabled;

            public SetEnabledEvent(boolean enabled) {
                super("setEnabled(" + enabled + ")", null);
                this.enabled = enabled;
            }

            public final boolean getEnabled() {
                return this.enabled;
            }
        }
    }

    final class Defaults {
        public static final Defaults INSTANCE = new Defaults();

        private Defaults() {
        }
    }
}
