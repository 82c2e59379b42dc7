/*
 * Declares processing of a list of RecordEntry items against a transaction, returning a
 * RecordResult. The result hierarchy has two subtypes: the shared Empty singleton, and Failure
 * carrying a PaymentError.
 */
package app.payment;

import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;

public interface RecordProcessor {

    public static abstract class RecordResult {

        public static final class Empty extends RecordResult {
            /**
             * The one Empty instance, so results can be compared by identity.
             */
            public static final Empty INSTANCE = new Empty();

            private Empty() {
                super(null);
            }
        }

        public static final class Failure extends RecordResult {
            private final PaymentError error;

            public Failure(PaymentError paymentError) {
                super(null);
                this.error = paymentError;
            }

            public final PaymentError getError() {
                return this.error;
            }
        }

        private RecordResult() {
        }

        public RecordResult(DefaultConstructorMarker marker) {
            this();
        }
    }

    RecordResult processRecords(PaymentTransaction paymentTransaction, List<RecordEntry> list);
}
