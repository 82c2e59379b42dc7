package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (texts): the names the readers screens read, pointing at the generated R.
 */
public final class Strings {
    /** The QR refund screen's rows (QrcResultFragment). */
    public static final int DATE_TITLE = R.string.refunds_date_label;
    public static final int TRANSACTION_ID_TITLE = R.string.qrc_refund_transaction_id_title;
    public static final int authenticationButton = R.string.readers_authenticationButton;
    public static final int authenticationDescription = R.string.readers_authenticationDescription;
    public static final int authenticationTitle = R.string.readers_authenticationTitle;
    public static final int batteryCharging = R.string.readers_batteryCharging;
    public static final int batteryLevel = R.string.readers_batteryLevel;
    public static final int batteryLevelHint = R.string.readers_batteryLevelHint;
    public static final int bluetoothEnabledDescription = R.string.readers_bluetoothEnabledDescription;
    public static final int bluetoothEnabledTitle = R.string.readers_bluetoothEnabledTitle;
    public static final int bluetoothPermissionDescription = R.string.readers_bluetoothPermissionDescription;
    public static final int bluetoothPermissionTitle = R.string.readers_bluetoothPermissionTitle;
    public static final int bondSuccessMessage = R.string.readers_bondSuccessMessage;
    public static final int bondingFailedMessage = R.string.readers_bondingFailedMessage;
    public static final int codeRejectedMessage = R.string.readers_codeRejectedMessage;
    public static final int confirmCodeTimeoutMessage = R.string.readers_confirmCodeTimeoutMessage;
    public static final int connectingMessage = R.string.readers_connectingMessage;
    public static final int finalizingMessage = R.string.readers_finalizingMessage;
    public static final int firmwareVersionLabel = R.string.readers_firmwareVersionLabel;
    public static final int forgetReaderMessage = R.string.readers_forgetReaderMessage;
    public static final int forgetReaderTitle = R.string.readers_forgetReaderTitle;
    public static final int identifierLabel = R.string.readers_identifierLabel;
    public static final int klrVersionLabel = R.string.readers_klrVersionLabel;
    public static final int locationDescription = R.string.readers_locationDescription;
    public static final int locationTitle = R.string.readers_locationTitle;
    public static final int mirivoTouchSubtitle = R.string.readers_mirivoTouchSubtitle;
    public static final int modelLabel = R.string.readers_modelLabel;
    public static final int progressLabel = R.string.readers_progressLabel;
    public static final int progressPercent = R.string.readers_progressPercent;
    public static final int progressWaiting = R.string.readers_progressWaiting;
    public static final int readerConnected = R.string.readers_readerConnected;
    public static final int readerDisconnected = R.string.readers_readerDisconnected;
    public static final int readerSleeping = R.string.readers_readerSleeping;
    public static final int readerSubtitlePrefix = R.string.readers_readerSubtitlePrefix;
    public static final int softwareVersionLabel = R.string.readers_softwareVersionLabel;
    public static final int stopAdvertiseMessage = R.string.readers_stopAdvertiseMessage;
    /** Card payment requirement screen. */
    public static final int authenticateButton = R.string.payui_authenticateButton;
    public static final int bluetoothTitle = R.string.payui_bluetoothTitle;
    public static final int bluetoothDescription = R.string.payui_bluetoothDescription;
    /** Card payment tipping screen. */
    public static final int tipping_total_title = R.string.payui_tipping_total_title;
    public static final int tipping_total_description = R.string.payui_tipping_total_description;
    public static final int tipping_title = R.string.payui_tipping_title;
    public static final int tipping_description = R.string.payui_tipping_description;
    /** Card payment reader update, signature screens. */
    public static final int indeterminateStatus = R.string.payui_indeterminateStatus;
    public static final int pendingStatus = R.string.payui_pendingStatus;
    public static final int progressStatus = R.string.payui_progressStatus;
    public static final int signature_accessibility_hint = R.string.payui_signature_accessibility_hint;
    public static final int progressFormat = R.string.payui_progressFormat;
}
