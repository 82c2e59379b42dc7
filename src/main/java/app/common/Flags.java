package app.common;

/** Feature switches by name; each lookup gives its default unless a Flags implementation knows better. */
public interface Flags {
    boolean getBoolean(String key, boolean defaultValue);

    final class DefaultImpls {
        private DefaultImpls() {
        }

        public static boolean getBoolean(Flags flags, String key, boolean defaultValue) {
            return defaultValue;
        }
    }
}
