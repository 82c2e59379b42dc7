/*
 * Defines a fixed set of activation failure kinds, each a singleton subclass whose toString gives
 * a short label such as "NetworkError". Callers compare against the INSTANCE fields or test with
 * instanceof. ActivationService.ServiceState.ActivationFailedState carries one, and the presenter
 * passes it unchanged into its own failed state.
 */
package activation2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ActivationError {
    /**
     * Returned verbatim by toString. It is the only state the class holds.
     */
    private final String message;

    private ActivationError(String message) {
        this.message = message;
    }

    /**
     * The marker argument is ignored. It only gives subclasses a public route to the private
     * constructor under a different signature.
     */
    public ActivationError(String message, DefaultConstructorMarker marker) {
        this(message);
    }

    @Override
    public String toString() {
        return message;
    }

    public static final class NetworkError extends ActivationError {
        public static final ActivationError.NetworkError INSTANCE = new ActivationError.NetworkError();

        private NetworkError() {
            super("NetworkError", null);
        }
    }

    public static final class TechnicalError extends ActivationError {
        public static final ActivationError.TechnicalError INSTANCE = new ActivationError.TechnicalError();

        private TechnicalError() {
            super("TechnicalError", null);
        }
    }

    public static final class BackendError extends ActivationError {
        public static final ActivationError.BackendError INSTANCE = new ActivationError.BackendError();

        private BackendError() {
            super("BackendError", null);
        }
    }

    public static final class FeatureNotEnabledError extends ActivationError {
        public static final ActivationError.FeatureNotEnabledError INSTANCE = new ActivationError.FeatureNotEnabledError();

        private FeatureNotEnabledError() {
            // The label drops the word Error, unlike the first three kinds, so toString gives
            // "FeatureNotEnabled".
            super("FeatureNotEnabled", null);
        }
    }

    public static final class LocationFetchFailedError extends ActivationError {
        public static final ActivationError.LocationFetchFailedError INSTANCE = new ActivationError.LocationFetchFailedError();

        private LocationFetchFailedError() {
            super("LocationFetchFailed", null);
        }
    }
}
