/*
 * Creates a Session for a SessionType; NetworkStateMonitor requests CardPayment or Api sessions
 * from it.
 */
package net.ixrino;

public interface SessionFactory {
    public Session createSession(SessionType type);
}
