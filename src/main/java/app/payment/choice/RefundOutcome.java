package app.payment.choice;

/**
 * Why a refund did not go through, or where it stands, as the QR-refund answer tells it.
 */
public abstract class RefundOutcome {

    private RefundOutcome() {
    }

    public static final class CardOutcome extends RefundOutcome {
    }

    public static final class CashOutcome extends RefundOutcome {
    }

    public static final class ClientAbortOutcome extends RefundOutcome {
    }

    public static final class InvalidOutcome extends RefundOutcome {
    }

    public static final class BackendOutcome extends RefundOutcome {
    }

    public static final class BackendErrorOutcome extends RefundOutcome {
    }

    public static final class PendingOutcome extends RefundOutcome {
    }

    public static final class ProcessingOutcome extends RefundOutcome {
    }

    public static final class TimeoutOutcome extends RefundOutcome {
    }

    public static final class UnknownOutcome extends RefundOutcome {
    }

    public static final class SuccessOutcome extends RefundOutcome {
    }

    public static final class FailedOutcome extends RefundOutcome {
    }

    public static final class AwaitingInputOutcome extends RefundOutcome {
    }

    public static final class NetworkErrorOutcome extends RefundOutcome {
    }

    public static final class ClientErrorOutcome extends RefundOutcome {
    }
}
