package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (screens): the names the readers screens read, pointing at the generated R.
 */
public final class Layouts {
    public static final int fragmentPairing = R.layout.readers_fragment_pairing;
    public static final int fragmentReaderList = R.layout.readers_saved_fragment;
    public static final int fragmentRequirement = R.layout.readers_requirement_fragment;
    public static final int readerDetailsFragment = R.layout.readers_details_fragment;
    public static final int readerStatusFragment = R.layout.readers_status_fragment;
    /** Card payment fragments. */
    public static final int fragmentIcon = R.layout.payui_icon_fragment;
    public static final int fragment_tipping = R.layout.payui_tipping_fragment;
    public static final int fragmentPaymentReader = R.layout.payui_payment_reader_fragment;
    public static final int fragmentCardReader = R.layout.payui_reader_update_fragment;
    public static final int fragment_signature = R.layout.payui_signature_fragment;
}
