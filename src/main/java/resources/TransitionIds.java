package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (transitions): the names the readers screens read, pointing at the generated R.
 */
public final class TransitionIds {
    public static final int pairModeTransition = R.transition.readers_pairmodetransition;
    public static final int powerOnTransition = R.transition.readers_powerontransition;
    public static final int readerConfirmBack = R.transition.readers_readerconfirmback;
    public static final int readerConfirmIn = R.transition.readers_readerconfirmin;
    public static final int readerConfirmOut = R.transition.readers_readerconfirmout;
    public static final int reader_list_enter = R.transition.readers_reader_list_enter;
    public static final int reader_list_exit = R.transition.readers_reader_list_exit;
    public static final int sharedElementEnter = R.transition.readers_sharedelemententer;
}
