package app.resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (the reader selection fragment's layout), pointing at the generated R.
 */
public final class LayoutIds {
    public static final int readerSelectionFragment = R.layout.payui_reader_selection_fragment;
    public static final int paymentProgressFragment = R.layout.payui_payment_progress_fragment;
}
