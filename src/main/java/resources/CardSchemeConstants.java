package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (images and animations): the names the readers and refund screens read, pointing at the
 * generated R.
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
    /** Card schemes and the refund screen's payment detail icons. */
    public static final int AMERICAN_EXPRESS = R.drawable.refunds_scheme_american_express;
    public static final int CARNET = R.drawable.refunds_scheme_carnet;
    public static final int DINERS = R.drawable.refunds_scheme_diners;
    public static final int VISA_ELECTRON = R.drawable.refunds_scheme_visa_electron;
    public static final int ELO = R.drawable.refunds_scheme_elo;
    public static final int JCB = R.drawable.refunds_scheme_jcb;
    public static final int MAESTRO = R.drawable.refunds_scheme_maestro;
    public static final int MASTERCARD = R.drawable.refunds_scheme_mastercard;
    public static final int UNION_PAY = R.drawable.refunds_scheme_union_pay;
    public static final int VISA = R.drawable.refunds_scheme_visa;
    public static final int V_PAY = R.drawable.refunds_scheme_v_pay;
    public static final int GENERIC_CARD = R.drawable.refunds_scheme_generic_card;
    public static final int dateIcon = R.drawable.refunds_date_icon;
    public static final int cardIcon = R.drawable.refunds_card_icon;
    public static final int receiptIcon = R.drawable.refunds_receipt_icon;
    /** Card payment fragments (placeholders). */
    public static final int authenticationIcon = R.drawable.payui_authenticationicon;
    public static final int locationIcon = R.drawable.payui_locationicon;
    public static final int errorIconDefault = R.drawable.payui_erroricondefault;
    public static final int errorIconFailed = R.drawable.payui_erroriconfailed;
    public static final int processingIcon = R.drawable.payui_processingicon;
    public static final int power_on_v1_animation = R.drawable.payui_power_on_v1_animation;
    public static final int power_on_v2_animation = R.drawable.payui_power_on_v2_animation;
    public static final int pin_dot_animation = R.drawable.payui_pin_dot_animation;
    public static final int pin_bullet_animation = R.drawable.payui_pin_bullet_animation;
    public static final int pin_dot_entered = R.drawable.payui_pin_dot_entered;
    public static final int pin_dot_empty = R.drawable.payui_pin_dot_empty;
    public static final int reader_background = R.drawable.payui_reader_background;
    public static final int reader_background_alternate = R.drawable.payui_reader_background_alternate;
    public static final int tipping_progress = R.drawable.payui_tipping_progress;
    public static final int previousBackgroundDefault = R.drawable.payui_previousbackgrounddefault;
    public static final int previousBackgroundFive = R.drawable.payui_previousbackgroundfive;
    public static final int previousBackgroundThree = R.drawable.payui_previousbackgroundthree;
    public static final int previousBackgroundTwo = R.drawable.payui_previousbackgroundtwo;
    public static final int readerBackgroundDefault = R.drawable.payui_readerbackgrounddefault;
    public static final int readerBackgroundSca = R.drawable.payui_readerbackgroundsca;
    public static final int readerIcon = R.drawable.payui_readericon;
    public static final int scaChallengeIcon = R.drawable.payui_scachallengeicon;
    public static final int signature_background = R.drawable.payui_signature_background;
    public static final int backgroundAnimation = R.drawable.payui_backgroundanimation;
    public static final int frontAnimationWhite = R.drawable.payui_frontanimationwhite;
    public static final int frontAnimationBlack = R.drawable.payui_frontanimationblack;
    public static final int frontAnimationOcean = R.drawable.payui_frontanimationocean;
    public static final int loopStopAnimationWhite = R.drawable.payui_loopstopanimationwhite;
    public static final int loopStopAnimationBlack = R.drawable.payui_loopstopanimationblack;
    public static final int loopStopAnimationOcean = R.drawable.payui_loopstopanimationocean;
    public static final int readerBackgroundPulse = R.drawable.payui_readerbackgroundpulse;
}
