/*
 * Sign-in stages that AuthManager publishes to its login listeners.
 */
package app.core;

public enum AuthEvent {
    INITIALIZING,
    LOGGED_OUT,
    LOGGING_OUT,
    LOGGING_IN,
    LOGGED_IN
}
