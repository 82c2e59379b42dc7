/*
 * Lists five message severities with codes 0 to 4 and maps a code back through INSTANCE.fromCode,
 * which never returns null.
 */
package ui.message;

public enum MessageLevel {
    DEFAULT(0),
    INFO(1),
    SUCCESS(2),
    WARNING(3),
    ERROR(4);


    public static final Companion INSTANCE = new Companion();
    private final int code;

    MessageLevel(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public static final class Companion {
        private Companion() {
        }

        public final MessageLevel fromCode(int code) {
            MessageLevel cls = null;
            for (MessageLevel candidate : MessageLevel.values()) {
                if (candidate.getCode() == code) {
                    cls = candidate;
                    break;
                }
            }
            // Unknown codes fall back to DEFAULT: fromCode(3) gives WARNING, and fromCode(9) gives
            // DEFAULT.
            return cls == null ? MessageLevel.DEFAULT : cls;
        }
    }
}
