package logging;

/** Log lines of the auth components. */
public final class LogMessage {
    private LogMessage() {
    }

    /** The line as logged: tokens and codes in a URI's query are masked. */
    public static String of(String message) {
        return message.replaceAll("(code|token|code_challenge|state)=[^&\\s]+", "$1=***");
    }
}
