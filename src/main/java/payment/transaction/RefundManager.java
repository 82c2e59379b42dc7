package payment.transaction;

import app.state2.MutableState;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;
import java.util.UUID;

/**
 * The refunds the SDK runs: every scheduled refund is a VerificationFlow, running (flows) or
 * finished (pending). Implemented by RefundStore; the facade hands it out as RefundFeature.
 */
public interface RefundManager {

    MutableState<RefundResult> getState();

    void dispatch(RefundAction action);

    abstract class RefundResult {
        private RefundResult() {
        }

        public RefundResult(DefaultConstructorMarker marker) {
            this();
        }

        public static final class EmptyResult extends RefundResult {
            public static final EmptyResult INSTANCE = new EmptyResult();

            private EmptyResult() {
                super(null);
            }

            @Override
            public String toString() {
                return "EmptyResult";
            }
        }

        public static final class HasRefundsResult extends RefundResult {
            private final List<VerificationFlow> flows;
            private final List<VerificationFlow> pending;

            public HasRefundsResult(List<? extends VerificationFlow> flows, List<? extends VerificationFlow> pending) {
                super(null);
                this.flows = (List<VerificationFlow>) flows;
                this.pending = (List<VerificationFlow>) pending;
            }

            public final List<VerificationFlow> getFlows() {
                return this.flows;
            }

            public final List<VerificationFlow> getPending() {
                return this.pending;
            }

            /** The running flows, as the refund screens see them. */
            public final List<Payment> getRefunds() {
                return CollectionsKt.filterIsInstance(this.flows, Payment.class);
            }

            /** The finished flows, as the refund screens see them. */
            public final List<Payment> getPayment() {
                return CollectionsKt.filterIsInstance(this.pending, Payment.class);
            }

            @Override
            public String toString() {
                return "HasRefundsResult(flows=" + this.flows.size() + ", pending=" + this.pending.size() + ")";
            }
        }
    }

    abstract class RefundAction {
        private RefundAction() {
        }

        public RefundAction(DefaultConstructorMarker marker) {
            this();
        }

        public static final class ScheduleRefundAction extends RefundAction {
            private final RefundRequest request;

            public ScheduleRefundAction(RefundRequest request) {
                super(null);
                this.request = request;
            }

            public final RefundRequest getRequest() {
                return this.request;
            }

            @Override
            public String toString() {
                return "ScheduleRefund[" + this.request.getId() + "]";
            }
        }

        public abstract static class ResultAction extends RefundAction {
            private ResultAction() {
                super(null);
            }

            public ResultAction(DefaultConstructorMarker marker) {
                this();
            }

            public static final class CancelRefundAction extends ResultAction {
                private final UUID id;

                public CancelRefundAction(UUID id) {
                    super(null);
                    this.id = id;
                }

                public final UUID getId() {
                    return this.id;
                }

                @Override
                public String toString() {
                    return "CancelRefund[" + this.id + "]";
                }
            }
        }
    }
}
