package strings;

import com.telrirex.vendeya.R;

/**
 * Holder of the QR-payment legal texts and links (per country) that app.legal names.
 */
public final class StringRes {

    private StringRes() {
    }

    public static final int generalTermsDe = R.string.qrc_legal_general_terms_de;
    public static final int generalTermsEs = R.string.qrc_legal_general_terms_es;
    public static final int generalTermsFr = R.string.qrc_legal_general_terms_fr;
    public static final int generalTermsGb = R.string.qrc_legal_general_terms_gb;
    public static final int generalTermsIt = R.string.qrc_legal_general_terms_it;
    public static final int paymentTermsDe = R.string.qrc_legal_payment_terms_de;
    public static final int paymentTermsEs = R.string.qrc_legal_payment_terms_es;
    public static final int paymentTermsFr = R.string.qrc_legal_payment_terms_fr;
    public static final int paymentTermsGb = R.string.qrc_legal_payment_terms_gb;
    public static final int paymentTermsIt = R.string.qrc_legal_payment_terms_it;
    public static final int privacyTermsDe = R.string.qrc_legal_privacy_terms_de;
    public static final int privacyTermsEs = R.string.qrc_legal_privacy_terms_es;
    public static final int privacyTermsFr = R.string.qrc_legal_privacy_terms_fr;
    public static final int privacyTermsGb = R.string.qrc_legal_privacy_terms_gb;
    public static final int privacyTermsIt = R.string.qrc_legal_privacy_terms_it;
    public static final int readMoreDe = R.string.qrc_legal_read_more_de;
    public static final int readMoreEs = R.string.qrc_legal_read_more_es;
    public static final int readMoreFr = R.string.qrc_legal_read_more_fr;
    public static final int readMoreGb = R.string.qrc_legal_read_more_gb;
    public static final int readMoreIt = R.string.qrc_legal_read_more_it;
    public static final int readMoreUs = R.string.qrc_legal_read_more_us;
    public static final int subtitle = R.string.qrc_legal_subtitle;
    public static final int subtitleUs = R.string.qrc_legal_subtitle_us;
    public static final int title = R.string.qrc_legal_title;
    public static final int titleText = R.string.qrc_legal_title_text;
    public static final int titleTextUs = R.string.qrc_legal_title_text_us;
    public static final int titleUs = R.string.qrc_legal_title_us;
}
