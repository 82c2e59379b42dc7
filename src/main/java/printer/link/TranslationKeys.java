package printer.link;

import com.telrirex.vendeya.R;

/**
 * String resources of the texts the reader configuration shows.
 */
public final class TranslationKeys {
    public static final int ACCOUNT_ACTION_REQUIRED = R.string.reader_config_account_action_required;
    public static final int CARD_READER_COMPLETE = R.string.reader_config_complete;
    public static final int CONFIGURING = R.string.reader_config_configuring;
    public static final int GENERAL_ERROR = R.string.reader_config_general_error;
    public static final int NETWORK_ERROR = R.string.reader_config_network_error;

    private TranslationKeys() {
    }
}
