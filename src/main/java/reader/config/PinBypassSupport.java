/*
 * Lists three PinBypassSupport states, each tied to an int code. Companion.fromCode turns a code
 * back into its constant by walking values() in declaration order, and it fails on codes no
 * constant carries.
 */
package reader.config;

public enum PinBypassSupport {
    Unknown(-1),
    Supported(0),
    NotSupported(1);

    public static final Companion Companion = new Companion();
    private final int code;

    PinBypassSupport(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public static final class Companion {
        private Companion() {
        }

        public final PinBypassSupport fromCode(int code) {
            PinBypassSupport[] clsArr = PinBypassSupport.values();
            int length = clsArr.length;
            int i = 0;
            PinBypassSupport pinBypassSupport = null;
            while (true) {
                if (i < length) {
                    PinBypassSupport cls = clsArr[i];
                    if (PinBypassSupport.codeOf(cls) == code) {
                        pinBypassSupport = cls;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            if (pinBypassSupport != null) {
                return pinBypassSupport;
            }
            // No match, for example code 2, ends in an AssertionError rather than a null return,
            // so callers get either a constant or an exception.
            throw new AssertionError("Unknown PinByPassSupported value " + code);
        }
    }

    public static final int codeOf(PinBypassSupport instance) {
        return instance.getCode();
    }

}
