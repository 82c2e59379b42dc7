package logging;

import android.util.Log;

/**
 * The SDK's tagged logger: every message goes to {@link android.util.Log} under the logger's tag.
 * Loggers come from {@code Logger.Companion.create(tag)}; {@link #withTag} makes a child logger
 * whose tag is the parent's tag followed by the child's.
 */
public interface Logger {
    Companion Companion = new Companion();

    void debug(String message, Throwable throwable);

    void info(String message, Throwable throwable);

    void warn(String message, Throwable throwable);

    void error(String message, Throwable throwable);

    Logger withTag(String tag);

    /** A disabled logger writes nothing; loggers start enabled. */
    void setEnabled(boolean enabled);

    default void debug(String message) {
        debug(message, null);
    }

    default void info(String message) {
        info(message, null);
    }

    default void warn(String message) {
        warn(message, null);
    }

    default void error(String message) {
        error(message, null);
    }

    final class Companion {
        private Companion() {
        }

        /** Static, so that Kotlin callers reach it as Logger.Companion.create too. */
        public static Logger create(String tag) {
            return new TaggedLogger(tag);
        }
    }

    final class TaggedLogger implements Logger {
        private final String tag;
        private volatile boolean enabled = true;

        TaggedLogger(String tag) {
            this.tag = tag;
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void debug(String message, Throwable throwable) {
            if (this.enabled) {
                Log.d(this.tag, message, throwable);
            }
        }

        @Override
        public void info(String message, Throwable throwable) {
            if (this.enabled) {
                Log.i(this.tag, message, throwable);
            }
        }

        @Override
        public void warn(String message, Throwable throwable) {
            if (this.enabled) {
                Log.w(this.tag, message, throwable);
            }
        }

        @Override
        public void error(String message, Throwable throwable) {
            if (this.enabled) {
                Log.e(this.tag, message, throwable);
            }
        }

        @Override
        public Logger withTag(String tag) {
            return new TaggedLogger(this.tag + "/" + tag);
        }
    }
}
