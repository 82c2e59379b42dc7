/*
 * Lists four UpdateStatus states with int codes, and Companion.fromCode maps a code back by
 * scanning values() in declaration order.
 */
package reader.config;

public enum UpdateStatus {
    Unknown(-1),
    UpToDate(0),
    Available(1),
    Necessary(2);

    public static final Companion Companion = new Companion();
    /**
     * Fixed per constant; fromCode returns the first constant whose code matches.
     */
    private final int code;

    UpdateStatus(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public static final class Companion {
        private Companion() {
        }

        public final UpdateStatus fromCode(int code) {
            UpdateStatus[] clsArr = UpdateStatus.values();
            int length = clsArr.length;
            int i = 0;
            UpdateStatus updateStatus = null;
            while (true) {
                if (i < length) {
                    UpdateStatus cls = clsArr[i];
                    if (UpdateStatus.codeOf(cls) == code) {
                        updateStatus = cls;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            if (updateStatus != null) {
                return updateStatus;
            }
            // Codes outside -1 to 2, such as 5, raise an AssertionError instead of returning null.
            throw new AssertionError("Unknown ReaderSoftwareUpdate value " + code);
        }
    }

    /**
     * Static form of getCode that fromCode uses for each comparison.
     */
    public static final int codeOf(UpdateStatus instance) {
        return instance.getCode();
    }

}
