package app.bluetooth;

/**
 * Identifies one reader of a FrameChannel: getHolder hands one out, openStream reads with it and
 * accepts gives it back.
 */
public interface ChannelToken {
}
