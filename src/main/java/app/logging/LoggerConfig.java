package app.logging;

import android.content.Context;

import java.io.File;

/** Where the SDK keeps its log files (the app's private files, "logs"). */
public final class LoggerConfig {
    private final File directory;

    private LoggerConfig(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LoggerConfig build() {
            return new LoggerConfig(new File(context.getFilesDir(), "logs"));
        }
    }
}
