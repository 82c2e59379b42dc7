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
    /** Card payment screen (CardPaymentActivity); placeholder fades. */
    public static final int enterCardReader = R.transition.payui_entercardreader;
    public static final int enterCardReader2 = R.transition.payui_entercardreader2;
    public static final int enterCardReaderFromProgress = R.transition.payui_entercardreaderfromprogress;
    public static final int enterCardReaderFromReaderSelection = R.transition.payui_entercardreaderfromreaderselection;
    public static final int enterCardReaderFromSummary = R.transition.payui_entercardreaderfromsummary;
    public static final int enterCardReaderFromTipping = R.transition.payui_entercardreaderfromtipping;
    public static final int enterDefault = R.transition.payui_enterdefault;
    public static final int enterError = R.transition.payui_entererror;
    public static final int enterIcon = R.transition.payui_entericon;
    public static final int enterInitial = R.transition.payui_enterinitial;
    public static final int enterPaymentReaderFromCardReader = R.transition.payui_enterpaymentreaderfromcardreader;
    public static final int enterPaymentReaderFromCardReader2 = R.transition.payui_enterpaymentreaderfromcardreader2;
    public static final int enterPaymentReaderFromPowerOn = R.transition.payui_enterpaymentreaderfrompoweron;
    public static final int enterPaymentReaderFromReaderSelection = R.transition.payui_enterpaymentreaderfromreaderselection;
    public static final int enterPaymentReaderFromTipping = R.transition.payui_enterpaymentreaderfromtipping;
    public static final int enterPinEntry = R.transition.payui_enterpinentry;
    public static final int enterPowerOn = R.transition.payui_enterpoweron;
    public static final int enterPowerOnFromReaderSelection = R.transition.payui_enterpoweronfromreaderselection;
    public static final int enterProgress = R.transition.payui_enterprogress;
    public static final int enterProgressFromReaderSelection = R.transition.payui_enterprogressfromreaderselection;
    public static final int enterReaderSelection = R.transition.payui_enterreaderselection;
    public static final int enterRequirement = R.transition.payui_enterrequirement;
    public static final int enterSignature = R.transition.payui_entersignature;
    public static final int enterSummary = R.transition.payui_entersummary;
    public static final int enterTipping = R.transition.payui_entertipping;
    public static final int enterTippingFromCardReader2 = R.transition.payui_entertippingfromcardreader2;
    public static final int exitCardReader = R.transition.payui_exitcardreader;
    public static final int exitCardReader2 = R.transition.payui_exitcardreader2;
    public static final int exitCardReaderToPaymentReader = R.transition.payui_exitcardreadertopaymentreader;
    public static final int exitDefault = R.transition.payui_exitdefault;
    public static final int exitPaymentReader = R.transition.payui_exitpaymentreader;
    public static final int exitPaymentReaderToSummary = R.transition.payui_exitpaymentreadertosummary;
    public static final int exitPinEntry = R.transition.payui_exitpinentry;
    public static final int exitPowerOn = R.transition.payui_exitpoweron;
    public static final int exitPowerOnToReaderSelection = R.transition.payui_exitpowerontoreaderselection;
    public static final int exitPowerOnToSummary = R.transition.payui_exitpowerontosummary;
    public static final int exitProgress = R.transition.payui_exitprogress;
    public static final int exitProgressToSignature = R.transition.payui_exitprogresstosignature;
    public static final int exitReaderSelection = R.transition.payui_exitreaderselection;
    public static final int exitRequirement = R.transition.payui_exitrequirement;
    public static final int exitSummary = R.transition.payui_exitsummary;
    public static final int exitTipping = R.transition.payui_exittipping;
    public static final int exitTippingToRequirement = R.transition.payui_exittippingtorequirement;
    public static final int exitToError = R.transition.payui_exittoerror;
    public static final int exitToIcon = R.transition.payui_exittoicon;
}
