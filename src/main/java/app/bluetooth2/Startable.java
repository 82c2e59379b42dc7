/*
 * Declares a start that returns a boolean, and a stop.
 */
package app.bluetooth2;

public interface Startable {
    void stop();

    boolean start();
}
