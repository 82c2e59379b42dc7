package logging;

/** A component that logs through its own logger under its own tag. */
public interface LauncherLogger {
    Logger getLogger();

    String getTag();

    final class DefaultImpls {
        private DefaultImpls() {
        }

        public static void log(LauncherLogger owner, String message) {
            owner.getLogger().withTag(owner.getTag()).debug(message);
        }

        public static void logError(LauncherLogger owner, String message, Throwable error) {
            owner.getLogger().withTag(owner.getTag()).error(message, error);
        }
    }
}
