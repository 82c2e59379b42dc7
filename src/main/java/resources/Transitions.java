package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (transitions): the names the readers screens read, pointing at the generated R.
 */
public final class Transitions {
    public static final int connectingTransition = R.transition.readers_connectingtransition;
    public static final int defaultTransition = R.transition.readers_defaulttransition;
    public static final int enterTransition = R.transition.readers_entertransition;
    public static final int finalizingReverseTransition = R.transition.readers_finalizingreversetransition;
    public static final int finalizingTransition = R.transition.readers_finalizingtransition;
    public static final int fragmentTransition = R.transition.readers_fragmenttransition;
    public static final int readerTransition = R.transition.readers_readertransition;
    public static final int stopAdvertiseTransition = R.transition.readers_stopadvertisetransition;
    /** Card payment tipping screen. */
    public static final int tipping_transition = R.transition.payui_tipping_transition;
    public static final int tipping_error_transition = R.transition.payui_tipping_error_transition;
}
