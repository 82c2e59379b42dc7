/*
 * Resource id of the beep sound that BeepVibrator plays.
 */
package app.device;

import com.telrirex.vendeya.R;

public final class RawIds {
    public static final int beepRawId = R.raw.beep;
}
