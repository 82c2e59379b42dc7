/*
 * Models a validation outcome as one of three subclasses: Accepted or Rejected, each carrying an
 * int, or the shared Undetermined singleton. The factory picks the subclass from a flag and a
 * count.
 */
package app.cardreader;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ValidationResult {
    private ValidationResult() {
    }

    public ValidationResult(DefaultConstructorMarker marker) {
        this();
    }

    public static final ValidationResultFactory FACTORY = new ValidationResultFactory(null);

    public static final class Undetermined extends ValidationResult {
        /**
         * One shared instance; no equals is defined, so comparison is by identity.
         */
        public static final Undetermined INSTANCE;

        static {
            Undetermined undetermined;
            undetermined = new Undetermined();
            INSTANCE = undetermined;
        }

        private Undetermined() {
            super(null);
        }
    }

    public static final class Accepted extends ValidationResult {
        private final int value;

        public final int getValue() {
            return value;
        }

        public Accepted(int value) {
            super(null);
            this.value = value;
        }
    }

    public static final class Rejected extends ValidationResult {
        private final int value;

        public final int getValue() {
            return value;
        }

        public Rejected(int value) {
            super(null);
            this.value = value;
        }
    }

    public static final class ValidationResultFactory {
        private ValidationResultFactory() {
        }

        public ValidationResultFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ValidationResult of(boolean accepted, int triesLeft) {
            // A count from 0 to 100 picks Accepted or Rejected by the flag and keeps the count. A
            // count outside that range, such as -1 or 101, gives Undetermined whatever the flag.
            // Example: of(false, 3) is Rejected(3), and of(true, 0) is Accepted(0).
            if (triesLeft >= 0 && 100 >= triesLeft && accepted) {
                return new Accepted(triesLeft);
            }
            return 0 <= triesLeft && 100 >= triesLeft && !accepted ? new Rejected(triesLeft) : ValidationResult.Undetermined.INSTANCE;
        }
    }
}
