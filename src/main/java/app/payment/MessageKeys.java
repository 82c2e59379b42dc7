package app.payment;

import com.telrirex.vendeya.R;

/**
 * String ids of the payment messages the Translator resolves (titles and messages of payment
 * errors, reader prompts and spoken steps).
 */
public final class MessageKeys {
    public static final int ABOVE_MAXIMUM_MESSAGE = R.string.ABOVE_MAXIMUM_MESSAGE;
    public static final int ABOVE_MAXIMUM_TITLE = R.string.ABOVE_MAXIMUM_TITLE;
    public static final int AMOUNT = R.string.AMOUNT;
    public static final int BELOW_MINIMUM_MESSAGE = R.string.BELOW_MINIMUM_MESSAGE;
    public static final int BELOW_MINIMUM_TITLE = R.string.BELOW_MINIMUM_TITLE;
    public static final int INSTALLMENT_OPTIONS = R.string.INSTALLMENT_OPTIONS;
    public static final int THANK_YOU_MESSAGE = R.string.THANK_YOU_MESSAGE;
    public static final int amountTitle = R.string.amountTitle;
    public static final int approvedMessage = R.string.approvedMessage;
    public static final int approvedSpeech = R.string.approvedSpeech;
    public static final int authorizingMessage = R.string.authorizingMessage;
    public static final int backendErrorTitle = R.string.backendErrorTitle;
    public static final int bankVerificationMessage = R.string.bankVerificationMessage;
    public static final int bankVerificationTitle = R.string.bankVerificationTitle;
    public static final int brlMajorOne = R.string.brlMajorOne;
    public static final int brlMajorOther = R.string.brlMajorOther;
    public static final int canceledMessage = R.string.canceledMessage;
    public static final int canceledSpeech = R.string.canceledSpeech;
    public static final int cardInsertedMessage = R.string.cardInsertedMessage;
    public static final int cardReadMessage = R.string.cardReadMessage;
    public static final int confirmOnDeviceMessage = R.string.confirmOnDeviceMessage;
    public static final int declinedMessage = R.string.declinedMessage;
    public static final int declinedSpeech = R.string.declinedSpeech;
    public static final int deviceMessage = R.string.deviceMessage;
    public static final int deviceTitle = R.string.deviceTitle;
    public static final int eurMajorOne = R.string.eurMajorOne;
    public static final int eurMajorOther = R.string.eurMajorOther;
    public static final int extraMessage = R.string.extraMessage;
    public static final int gbpMajorOne = R.string.gbpMajorOne;
    public static final int gbpMajorOther = R.string.gbpMajorOther;
    public static final int gbpMinorOne = R.string.gbpMinorOne;
    public static final int gbpMinorOther = R.string.gbpMinorOther;
    public static final int genericErrorMessage = R.string.genericErrorMessage;
    public static final int genericErrorTitle = R.string.genericErrorTitle;
    public static final int initializationFailedMessage = R.string.initializationFailedMessage;
    public static final int initializationFailedTitle = R.string.initializationFailedTitle;
    public static final int lastPinAttemptMessage = R.string.lastPinAttemptMessage;
    public static final int lastPinAttemptSpeech = R.string.lastPinAttemptSpeech;
    public static final int latinMinorOne = R.string.latinMinorOne;
    public static final int latinMinorOther = R.string.latinMinorOther;
    public static final int mxnMajorOne = R.string.mxnMajorOne;
    public static final int mxnMajorOther = R.string.mxnMajorOther;
    public static final int networkErrorMessage = R.string.networkErrorMessage;
    public static final int nordicMajorOne = R.string.nordicMajorOne;
    public static final int nordicMajorOther = R.string.nordicMajorOther;
    public static final int nordicMinorOne = R.string.nordicMinorOne;
    public static final int nordicMinorOther = R.string.nordicMinorOther;
    public static final int outdatedSoftwareMessage = R.string.outdatedSoftwareMessage;
    public static final int outdatedSoftwareTitle = R.string.outdatedSoftwareTitle;
    public static final int paymentFailedMessage = R.string.paymentFailedMessage;
    public static final int paymentFailedTitle = R.string.paymentFailedTitle;
    public static final int presentChipMessage = R.string.presentChipMessage;
    public static final int presentChipSpeech = R.string.presentChipSpeech;
    public static final int readerCanceledMessage = R.string.readerCanceledMessage;
    public static final int readerCanceledTitle = R.string.readerCanceledTitle;
    public static final int removeCardMessage = R.string.removeCardMessage;
    public static final int removeCardSpeech = R.string.removeCardSpeech;
    public static final int selectAppMessage = R.string.selectAppMessage;
    public static final int signatureChipMessage = R.string.signatureChipMessage;
    public static final int signatureNoChipMessage = R.string.signatureNoChipMessage;
    public static final int timeoutMessage = R.string.timeoutMessage;
    public static final int timeoutTitle = R.string.timeoutTitle;
    public static final int totalMessage = R.string.totalMessage;
    public static final int tryAnotherCardMessage = R.string.tryAnotherCardMessage;
    public static final int tryAnotherCardSpeech = R.string.tryAnotherCardSpeech;
    public static final int usdEurMinorOne = R.string.usdEurMinorOne;
    public static final int usdEurMinorOther = R.string.usdEurMinorOther;
    public static final int usdMajorOne = R.string.usdMajorOne;
    public static final int usdMajorOther = R.string.usdMajorOther;
    public static final int waitingForCardMessage = R.string.waitingForCardMessage;
    public static final int waitingForCardSpeech = R.string.waitingForCardSpeech;
    public static final int wrongPinMessage = R.string.wrongPinMessage;
    public static final int wrongPinSpeech = R.string.wrongPinSpeech;

    private MessageKeys() {
    }
}
