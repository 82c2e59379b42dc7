package app.logging;

/** The process-wide logging set-up the SDK installs when it starts. */
public final class Logging {
    private static final Logging INSTANCE = new Logging();
    private volatile LoggerConfig config;

    private Logging() {
    }

    public static Logging getInstance() {
        return INSTANCE;
    }

    public void setConfig(LoggerConfig config) {
        this.config = config;
    }

    public LoggerConfig getConfig() {
        return config;
    }
}
