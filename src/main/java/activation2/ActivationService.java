/*
 * Declares the activation service contract: it accepts ServiceEvents through dispatch, exposes its
 * progress as an observable ServiceState, and offers a presenter bound to it. ServiceState spans
 * start-up, authentication and feature checks, the activate request, a check that counts attempts,
 * and the activated result. The data each step needs, such as request id, token and device id,
 * travels inside the state object rather than in shared fields. ServiceEvent covers both commands
 * from callers and responses for the activate and checking-activation requests, the latter grouped
 * under two abstract parents so their labels share a prefix.
 */
package activation2;

import java.util.UUID;

import app.qrc.Outcome;
import app.qrc.SessionState;

import app.state2.ObservableState;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public interface ActivationService {
    ServiceDefaults SERVICE_DEFAULTS = ServiceDefaults.INSTANCE;

    /**
     * ActivationPresenterImpl forwards only ActivateEvent and SetEnabledEvent here. The remaining
     * events are not sent by it.
     */
    public abstract void dispatch(ServiceEvent serviceEvent);

    ActivationPresenter getPresenter();

    /**
     * ActivationPresenterImpl subscribes to this stream in its constructor and maps each value it
     * receives.
     */
    ObservableState<ServiceState> getState();

    abstract class ServiceState {

        /**
         * Returned verbatim by toString. Subclasses set it, and some embed their data in it.
         */
        private final String message;

        private ServiceState(String message) {
            this.message = message;
        }

        /**
         * Public path into the private constructor. The marker is ignored and is passed as null by
         * every subclass here.
         */
        public ServiceState(String message, DefaultConstructorMarker marker) {
            this(message);
        }

        public String toString() {
            return message;
        }

        /**
         * Singleton states carry no data and are compared by identity or instanceof.
         */
        public static final class InitialState extends ServiceState {
            public static final ServiceState.InitialState INSTANCE = new ServiceState.InitialState();

            private InitialState() {
                super("Initial", null);
            }
        }

        public static final class StartingState extends ServiceState {
            public static final ServiceState.StartingState INSTANCE = new ServiceState.StartingState();

            private StartingState() {
                super("Starting", null);
            }
        }

        public static final class NotAuthenticatedState extends ServiceState {
            public static final ServiceState.NotAuthenticatedState INSTANCE = new ServiceState.NotAuthenticatedState();

            private NotAuthenticatedState() {
                super("NotAuthenticated", null);
            }
        }

        public static final class FeatureNotEnabledState extends ServiceState {
            /**
             * Not part of the label, so toString shows only "FeatureNotEnabled". The presenter
             * maps this state without it.
             */
            private final String reason;
            public FeatureNotEnabledState(String reason) {
                super("FeatureNotEnabled", null);
                this.reason = reason;
            }

        }

        public static final class NotActivatedState extends ServiceState {
            /**
             * Also left out of the label and dropped by the presenter's mapping. Only getReason
             * exposes it.
             */
            private final String reason;

            public NotActivatedState(String reason) {
                super("NotActivated", null);
                this.reason = reason;
            }

            public final String getReason() {
                return this.reason;
            }
        }

        public static final class ActivationFailedState extends ServiceState {
            /**
             * Not part of the label, and the presenter keeps only the error.
             */
            private final String activationId;
            private final ActivationError error;

            public ActivationFailedState(String activationId, ActivationError error) {
                // The label includes the error's own label; for example, NetworkError gives
                // "ActivationFailed(NetworkError)".
                super("ActivationFailed(" + error + ")", null);
                this.activationId = activationId;
                this.error = error;
            }

            public final String getActivationId() {
                return this.activationId;
            }

            public final ActivationError getError() {
                return this.error;
            }
        }

        public static final class ActivatingState extends ServiceState {
            /**
             * Neither the request id nor the token appears in the label, which is always
             * "Activating".
             */
            private final UUID requestId;
            private final String token;

            public ActivatingState(UUID requestId, String token) {
                super("Activating", null);
                this.requestId = requestId;
                this.token = token;
            }

            public final UUID getRequestId() {
                return this.requestId;
            }

            public final String getToken() {
                return this.token;
            }
        }

        public static final class CheckingActivationState extends ServiceState {
            private final UUID requestId;
            private final String token;
            /**
             * Only this state carries a device id. No other state or event has one.
             */
            private final String deviceId;
            /**
             * The only field shown in the label: attempt 3 prints "CheckingActivation(3)". No
             * bounds are checked, so zero or negative values are accepted as given.
             */
            private final int attempt;

            public CheckingActivationState(UUID requestId, String token, String deviceId, int attempt) {
                super("CheckingActivation(" + attempt + ")", null);
                this.requestId = requestId;
                this.token = token;
                this.deviceId = deviceId;
                this.attempt = attempt;
            }

            public final String getDeviceId() {
                return this.deviceId;
            }

            public final int getAttempt() {
                return this.attempt;
            }

            public final UUID getRequestId() {
                return this.requestId;
            }

            public final String getToken() {
                return this.token;
            }
        }

        public static final class ActivatedState extends ServiceState {
            /**
             * Not in the label, and the presenter exposes only the active flag, giving for example
             * "Activated(true)".
             */
            private final String token;
            private final boolean active;

            public ActivatedState(String token, boolean active) {
                super("Activated(" + active + ")", null);
                this.token = token;
                this.active = active;
            }

            public final boolean getActive() {
                return this.active;
            }

            public final String getToken() {
                return this.token;
            }
        }

    }

    /**
     * Member-free singleton reached through SERVICE_DEFAULTS.
     */
    final class ServiceDefaults {
        public static final ServiceDefaults INSTANCE = new ServiceDefaults();

        private ServiceDefaults() {
        }
    }

    /**
     * Events share the same label-only toString as the states.
     */
    abstract class ServiceEvent {
        private final String message;

        private ServiceEvent(String message) {
            this.message = message;
        }

        public ServiceEvent(String message, DefaultConstructorMarker marker) {
            this(message);
        }

        public String toString() {
            return message;
        }

        /**
         * Carries no data. As a singleton, every dispatch of it uses the same INSTANCE.
         */
        public static final class StartEvent extends ServiceEvent {
            public static final ServiceEvent.StartEvent INSTANCE = new ServiceEvent.StartEvent();

            private StartEvent() {
                super("Start", null);
            }
        }

        public static final class ActivateEvent extends ServiceEvent {
            private final UUID requestId;

            /**
             * The presenter builds this from its own ActivateEvent with the identical UUID.
             */
            public ActivateEvent(UUID requestId) {
                super("Activate", null);
                this.requestId = requestId;
            }

            public final UUID getRequestId() {
                return this.requestId;
            }
        }

        public static final class SetEnabledEvent extends ServiceEvent {
            private final boolean enabled;

            public SetEnabledEvent(boolean enabled) {
                // The flag is embedded in the label, so false prints "setEnabled(false)".
                super("setEnabled(" + enabled + ")", null);
                this.enabled = enabled;
            }

            public final boolean getEnabled() {
                return this.enabled;
            }
        }

        public static final class NotAuthenticatedEvent extends ServiceEvent {
            public static final ServiceEvent.NotAuthenticatedEvent INSTANCE = new ServiceEvent.NotAuthenticatedEvent();

            private NotAuthenticatedEvent() {
                super("NotAuthenticated", null);
            }
        }

        public static final class FeatureNotEnabledEvent extends ServiceEvent {
            private final String reason;

            /**
             * Mirrors FeatureNotEnabledState, but unlike it, exposes the reason through getReason.
             */
            public FeatureNotEnabledEvent(String reason) {
                super("FeatureNotEnabled", null);
                this.reason = reason;
            }

            public final String getReason() {
                return this.reason;
            }
        }

        public static final class NotActivatedEvent extends ServiceEvent {
            private final String reason;

            public NotActivatedEvent(String reason) {
                super("NotActivated", null);
                this.reason = reason;
            }

            public final String getReason() {
                return this.reason;
            }
        }

        public static final class ActivatedEvent extends ServiceEvent {
            /**
             * Only the token is carried. The active flag of ActivatedState has no counterpart in
             * this event.
             */
            private final String token;

            public ActivatedEvent(String token) {
                super("Activated", null);
                this.token = token;
            }

            public final String getToken() {
                return this.token;
            }
        }

        public static abstract class ActivateRequestEvent extends ServiceEvent {
            private ActivateRequestEvent(String message) {
                // Intrinsics.stringPlus prefixes the subclass label, so LocationFetchFailResponse
                // prints "ActivateRequest.LocationFetchFail". A null label would become "null".
                super(Intrinsics.stringPlus("ActivateRequest.", message), null);
            }

            public ActivateRequestEvent(String message, DefaultConstructorMarker marker) {
                this(message);
            }

            public static final class LocationFetchFailResponse extends ServiceEvent.ActivateRequestEvent {
                public static final ServiceEvent.ActivateRequestEvent.LocationFetchFailResponse INSTANCE = new ServiceEvent.ActivateRequestEvent.LocationFetchFailResponse();

                private LocationFetchFailResponse() {
                    super("LocationFetchFail", null);
                }
            }

            public static final class ErrorResponse extends ServiceEvent.ActivateRequestEvent {
                /**
                 * Shares its simple name with CheckingActivationRequestEvent.ErrorResponse, so
                 * refer to it through the enclosing class to keep the two apart. Its label is
                 * "ActivateRequest.Error".
                 */
                public static final ServiceEvent.ActivateRequestEvent.ErrorResponse INSTANCE = new ServiceEvent.ActivateRequestEvent.ErrorResponse();

                private ErrorResponse() {
                    super("Error", null);
                }
            }

            public static final class ResultResponse extends ServiceEvent.ActivateRequestEvent {
                /**
                 * The result type differs from the checking response: Outcome here, SessionState
                 * there.
                 */
                private final Outcome result;

                public ResultResponse(Outcome result) {
                    // The label uses the result's runtime class name; for example, a result of
                    // class Foo prints "ActivateRequest.Result(Foo)". A null result throws
                    // NullPointerException here, so a result is required.
                    super("Result(" + result.getClass().getSimpleName() + ")", null);
                    this.result = result;
                }

                public final Outcome getResult() {
                    return this.result;
                }
            }
        }

        public static abstract class CheckingActivationRequestEvent extends ServiceEvent {
            private CheckingActivationRequestEvent(String message) {
                // Same prefixing as ActivateRequestEvent but with "CheckingActivationRequest.", so
                // its ErrorResponse prints "CheckingActivationRequest.Error".
                super(Intrinsics.stringPlus("CheckingActivationRequest.", message), null);
            }

            public CheckingActivationRequestEvent(String message, DefaultConstructorMarker marker) {
                this(message);
            }

            public static final class ErrorResponse extends ServiceEvent.CheckingActivationRequestEvent {
                public static final ServiceEvent.CheckingActivationRequestEvent.ErrorResponse INSTANCE = new ServiceEvent.CheckingActivationRequestEvent.ErrorResponse();

                private ErrorResponse() {
                    super("Error", null);
                }
            }

            public static final class ResultResponse extends ServiceEvent.CheckingActivationRequestEvent {
                private final SessionState result;

                public ResultResponse(SessionState result) {
                    // As in the activate response, a null SessionState fails on getClass, and the
                    // label embeds its simple class name.
                    super("Result(" + result.getClass().getSimpleName() + ")", null);
                    this.result = result;
                }

                public final SessionState getResult() {
                    return this.result;
                }
            }
        }


    }
}
