/*
 * Declares a getter pair for an int id and a String name.
 */
package app.payment;

public interface Identified {
    int getId();

    String getName();
}
