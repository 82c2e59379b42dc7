/*
 * Supplies country-dependent legal strings. Title, subtitle and title text switch between a US
 * variant and a default variant, while the four link texts are looked up per country and gathered
 * into one map by getLinkUrls. Each getter calls LegalTextFactory.resolveCountry anew, so no
 * country is cached and results follow the current flag and user.
 */
package app.legal;

import android.content.Context;

import activation.LinkType;

import app.auth.model.CountryCode;
import app.core.AuthClient;

import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.TuplesKt;

import app.common.Flags;

import strings.StringRes;

public final class LegalTextProvider implements LegalText {

    /**
     * Preferences and session are read only by resolveCountry; the context turns resource IDs into
     * strings.
     */
    private final Flags preferences;
    private final AuthClient session;
    private final Context context;

    public LegalTextProvider(Flags preferenceStore, AuthClient session, Context context) {
        this.preferences = preferenceStore;
        this.session = session;

        this.context = context;
    }

    @Override
    public int getTitleResId() {
        // Returns a resource ID, not text, and any non-US result, null included, picks the
        // default. Example: with the forcing flag set, a DE user still gets titleUs.
        CountryCode countryCodex = LegalTextFactory.resolveCountry(session, preferences);

        return (countryCodex == CountryCode.US) ? StringRes.titleUs : StringRes.title;
    }

    @Override
    public int getSubtitleResId() {
        CountryCode countryCodex = LegalTextFactory.resolveCountry(session, preferences);

        return (countryCodex == CountryCode.US) ? StringRes.subtitleUs : StringRes.subtitle;
    }

    @Override
    public String getTitleText() {
        // Makes the same US-or-default choice as getTitleResId, but loads the string through the
        // stored context.
        CountryCode countryCodex = LegalTextFactory.resolveCountry(session, preferences);

        CountryCode country = countryCodex;
        int text = (country == CountryCode.US) ? StringRes.titleTextUs : StringRes.titleText;

        return context.getString(text);
    }

    private String getReadMoreText() {

        CountryCode countryCodex = LegalTextFactory.resolveCountry(session, preferences);
        // Needed before the switch, because switching on a null enum throws NullPointerException;
        // a missing country returns null instead.
        if (countryCodex == null) {
            return null;
        }

            Integer text;
            // US, GB, DE, FR, IT and ES have a read-more string, and any other country gives null.
            switch (countryCodex) {
                case US:
                    text = StringRes.readMoreUs;
                    break;
                case GB:
                    text = StringRes.readMoreGb;
                    break;
                case DE:
                    text = StringRes.readMoreDe;
                    break;
                case FR:
                    text = StringRes.readMoreFr;
                    break;
                case IT:
                    text = StringRes.readMoreIt;
                    break;
                case ES:
                    text = StringRes.readMoreEs;
                    break;
                default:
                    text = null;
            }

            return (text != null ? context.getString(text) : null);

    }

    private String getGeneralTermsText() {
        CountryCode countryCodex = LegalTextFactory.resolveCountry(session, preferences);
        if (countryCodex == null) {
            return null;
        }

        Integer text;

            // There is no US case here, unlike read-more, so US gives null, as does any country
            // outside GB, DE, FR, IT and ES.
            switch (countryCodex) {
                case GB:
                    text = StringRes.generalTermsGb;
                    break;
                case DE:
                    text = StringRes.generalTermsDe;
                    break;
                case FR:
                    text = StringRes.generalTermsFr;
                    break;
                case IT:
                    text = StringRes.generalTermsIt;
                    break;
                case ES:
                    text = StringRes.generalTermsEs;
                    break;
                default:
                    text = null;
            }

            return (text != null ? context.getString(text) : null);
        }

    private String getPaymentTermsText() {
        CountryCode countryCodex = LegalTextFactory.resolveCountry(session, preferences);
        if (countryCodex == null) {
            return null;
        }

            Integer text;
            // Uses the same five countries as the general terms, so US and unlisted countries
            // yield null.
            switch (countryCodex) {
                case GB:
                    text = StringRes.paymentTermsGb;
                    break;
                case DE:
                    text = StringRes.paymentTermsDe;
                    break;
                case FR:
                    text = StringRes.paymentTermsFr;
                    break;
                case IT:
                    text = StringRes.paymentTermsIt;
                    break;
                case ES:
                    text = StringRes.paymentTermsEs;
                    break;
                default:
                    text = null;
            }

            return (text != null ? context.getString(text) : null);

    }

    private String getPrivacyTermsText() {
        CountryCode countryCodex = LegalTextFactory.resolveCountry(session, preferences);
        if (countryCodex == null) {
            return null;
        }

            Integer text;
            // Uses the same five countries again; every other country, US included, yields null.
            switch (countryCodex) {
                case GB:
                    text = StringRes.privacyTermsGb;
                    break;
                case DE:
                    text = StringRes.privacyTermsDe;
                    break;
                case FR:
                    text = StringRes.privacyTermsFr;
                    break;
                case IT:
                    text = StringRes.privacyTermsIt;
                    break;
                case ES:
                    text = StringRes.privacyTermsEs;
                    break;
                default:
                    text = null;
            }

            return (text != null ? context.getString(text) : null);

    }

    @Override
    public Map<LinkType, String> getLinkUrls() {
        // Builds a fresh map on each call with all four link types as keys, and its values may be
        // null. Each getter resolves the country on its own, so four resolveCountry calls run per
        // map. Example: for a US user, READ_MORE maps to the US text and the other three keys map
        // to null.
        return MapsKt.mapOf(TuplesKt.to(LinkType.READ_MORE, getReadMoreText()), TuplesKt.to(LinkType.GENERAL_TERMS, getGeneralTermsText()), TuplesKt.to(LinkType.PAYMENT_TERMS, getPaymentTermsText()), TuplesKt.to(LinkType.PRIVACY_TERMS, getPrivacyTermsText()));
    }

}
