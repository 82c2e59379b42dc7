/*
 * Integer resource ids for the readers and card payment screens. Most are R.layout values, with
 * one boolean resource and two literal ids assigned in the static block.
 */
package resources;

public final class LayoutIds {
    /** Readers screens. */
    public static final int buttonItem = com.telrirex.vendeya.R.layout.readers_list_button;
    public static final int fragmentReaderConfirm = com.telrirex.vendeya.R.layout.readers_confirm_fragment;
    public static final int fragment_reader_list = com.telrirex.vendeya.R.layout.readers_scan_fragment;
    public static final int headerItem = com.telrirex.vendeya.R.layout.readers_list_header;
    public static final int pairModeScene = com.telrirex.vendeya.R.layout.readers_pair_mode_scene;
    public static final int powerOnScene = com.telrirex.vendeya.R.layout.readers_power_on_scene;
    public static final int readerFragment = com.telrirex.vendeya.R.layout.readers_instructions_fragment;
    public static final int readerItem = com.telrirex.vendeya.R.layout.readers_list_item;
    public static final int readerListFragment = com.telrirex.vendeya.R.layout.readers_models_fragment;
    public static final int supportFragment = com.telrirex.vendeya.R.layout.readers_support_fragment;
    /**
     * layoutA and layoutB get their values in the static block, so they are not compile-time
     * constants and cannot serve as switch case labels, unlike final fields initialised with a
     * constant expression.
     */
    public static final int layoutA;
    public static final int layoutB;
    /**
     * A boolean resource id, not a layout, although it is kept with the layouts.
     */
    public static final int lockPortrait = com.telrirex.vendeya.R.bool.lockPortrait;
    /** Card payment screen. */
    public static final int cardPaymentLayout = com.telrirex.vendeya.R.layout.payui_card_payment;
    public static final int errorLayout = com.telrirex.vendeya.R.layout.payui_error_fragment;
    public static final int cardReaderFragment = com.telrirex.vendeya.R.layout.payui_card_reader_fragment;
    public static final int appListItem = com.telrirex.vendeya.R.layout.payui_app_list_item;
    public static final int summaryLayout = com.telrirex.vendeya.R.layout.payui_summary_fragment;
    public static final int rowLayout = com.telrirex.vendeya.R.layout.payui_summary_row;
    public static final int headerRowLayout = com.telrirex.vendeya.R.layout.payui_summary_header_row;

    static {
        layoutA = 2130968584;
        layoutB = 2130968585;
    }
}
