package app.device;

/**
 * Resource id of the raw sound that BeepVibrator plays.
 */
public final class RawIds {
    public static final int beepRawId = R.raw.beep;
}
