package logging;

/** Records sign-in session events (which token was ended, and whether by the user). */
public final class LogFileManager {
    private final Logger logger;

    public LogFileManager(Logger logger) {
        this.logger = logger.withTag("Session");
    }

    public void writeLog(String token, boolean loggedOut, String reason) {
        String masked = token == null || token.length() < 4 ? "***" : token.substring(0, 2) + "***" + token.substring(token.length() - 2);
        logger.info("session " + masked + (loggedOut ? " logged out" : " ended") + (reason == null ? "" : ": " + reason));
    }
}
