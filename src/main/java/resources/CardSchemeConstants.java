package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (images and animations): the names the readers screens read, pointing at the generated R.
 */
public final class CardSchemeConstants {
    public static final int authenticationImage = R.drawable.readers_authenticationimage;
    public static final int batteryCharging = R.drawable.readers_batterycharging;
    public static final int batteryEmpty = R.drawable.readers_batteryempty;
    public static final int batteryFull = R.drawable.readers_batteryfull;
    public static final int batteryHigh = R.drawable.readers_batteryhigh;
    public static final int batteryLow = R.drawable.readers_batterylow;
    public static final int batteryMedium = R.drawable.readers_batterymedium;
    public static final int bluetoothIcon = R.drawable.readers_bluetoothicon;
    public static final int bluetoothImage = R.drawable.readers_bluetoothimage;
    public static final int bondFailedImage = R.drawable.readers_bondfailedimage;
    public static final int bondSuccessImage = R.drawable.readers_bondsuccessimage;
    public static final int locationImage = R.drawable.readers_locationimage;
    public static final int powerOnAnimation = R.drawable.readers_poweronanimation;
    public static final int pulseAnimation = R.drawable.readers_pulseanimation;
    public static final int readerAnimation = R.drawable.readers_readeranimation;
    public static final int readerImageAnimation = R.drawable.readers_readerimageanimation;
}
