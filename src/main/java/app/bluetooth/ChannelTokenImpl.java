/*
 * Empty token compared only by identity, as SinkChannel issues and removes it.
 */
package app.bluetooth;

public final class ChannelTokenImpl implements ChannelToken {

}
