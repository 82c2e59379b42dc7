/*
 * An IdentifiedReader under another name; it adds no members.
 */
package app.bluetooth;

public interface CharacteristicChannel extends IdentifiedReader {
}
