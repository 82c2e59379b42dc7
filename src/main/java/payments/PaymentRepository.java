package payments;

/**
 * Checks, before a QR payment starts, that the signed-in merchant may take the amount with this
 * payment type.
 */
public interface PaymentRepository {

    /** Receiver of method.PaymentMethodFactory.create. */
    Companion DEFAULT = Companion.INSTANCE;

    LookupResult lookup(long amount);

    final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }

    /** Found lets the payment go on; each Failure says why not. */
    abstract class LookupResult {

        private LookupResult() {
        }

        public static final class Found extends LookupResult {
            public static final Found INSTANCE = new Found();

            private Found() {
            }
        }

        public abstract static class Failure extends LookupResult {

            private Failure() {
            }

            public static final class AboveMaximum extends Failure {
                private final long limit;

                public AboveMaximum(long limit) {
                    this.limit = limit;
                }

                public final long getLimit() {
                    return limit;
                }
            }

            public static final class BelowMinimum extends Failure {
                private final long limit;

                public BelowMinimum(long limit) {
                    this.limit = limit;
                }

                public final long getLimit() {
                    return limit;
                }
            }

            public static final class Unauthenticated extends Failure {
                public static final Unauthenticated INSTANCE = new Unauthenticated();

                private Unauthenticated() {
                }
            }

            public static final class Unauthorized extends Failure {
                public static final Unauthorized INSTANCE = new Unauthorized();

                private Unauthorized() {
                }
            }

            public static final class Forbidden extends Failure {
                public static final Forbidden INSTANCE = new Forbidden();

                private Forbidden() {
                }
            }

            public static final class Technical extends Failure {
                public static final Technical INSTANCE = new Technical();

                private Technical() {
                }
            }

            public static final class Unexpected extends Failure {
                public static final Unexpected INSTANCE = new Unexpected();

                private Unexpected() {
                }
            }

            public static final class Unsupported extends Failure {
                public static final Unsupported INSTANCE = new Unsupported();

                private Unsupported() {
                }
            }
        }
    }
}
