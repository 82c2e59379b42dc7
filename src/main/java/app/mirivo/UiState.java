package app.mirivo;

import app.payment.PaymentSession;
import java.util.List;
import java.util.UUID;

/**
 * What SystemUiLocker knows: nothing yet, the payment sessions with no reader busy, or the
 * sessions and the ids of the readers that keep the system UI locked.
 */
public abstract class UiState {

    private UiState() {
    }

    public static final class InitialUiState extends UiState {
        public static final InitialUiState INSTANCE = new InitialUiState();

        private InitialUiState() {
        }
    }

    public static final class UnlockedUiState extends UiState {
        private final List<PaymentSession> items;

        @SuppressWarnings("unchecked")
        public UnlockedUiState(List<? extends PaymentSession> items) {
            this.items = (List<PaymentSession>) items;
        }

        public final List<PaymentSession> getItems() {
            return this.items;
        }
    }

    public static final class LockedUiState extends UiState {
        private final List<PaymentSession> items;
        private final List<UUID> uuids;

        @SuppressWarnings("unchecked")
        public LockedUiState(List<? extends PaymentSession> items, List<UUID> uuids) {
            this.items = (List<PaymentSession>) items;
            this.uuids = uuids;
        }

        public final List<PaymentSession> getItems() {
            return this.items;
        }

        public final List<UUID> getUuids() {
            return this.uuids;
        }
    }
}
