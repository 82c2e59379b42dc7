/*
 * Lists two message modes with codes 0 and 1 and maps a code back through Companion.fromCode,
 * which defaults to STATIC.
 */
package ui.message;

public enum MessageMode {
    STATIC(0),
    INTERACTIVE(1);

    public static final Companion Companion = new Companion();

    private final int code;

    MessageMode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public static final class Companion {
        private Companion() {
        }

        public final MessageMode fromCode(int code) {
            MessageMode typeHandle = null;
            // The loop has no break, so the last matching constant wins; with unique codes that is
            // the only match.
            for (MessageMode arr : MessageMode.values()) {
                if (arr.getCode() == code) {
                    typeHandle = arr;
                }
            }
            if (typeHandle == null) {
                typeHandle = MessageMode.STATIC;
            }
            return typeHandle;
        }
    }
}
