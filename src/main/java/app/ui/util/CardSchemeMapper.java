/*
 * Maps card scheme name strings to CardSchemeConstants values.
 */
package app.ui.util;

import resources.CardSchemeConstants;

public final class CardSchemeMapper {

    public static final int toCardScheme(String cardScheme) {
        if (cardScheme != null) {
            // Matching is exact and case-sensitive, so "visa" falls through to GENERIC_CARD just
            // like null, "UNKNOWN" or any unlisted name.
            switch (cardScheme) {
                case "AMERICAN_EXPRESS":
                    return CardSchemeConstants.AMERICAN_EXPRESS;
                case "CARNET":
                    return CardSchemeConstants.CARNET;
                case "DINERS":
                    return CardSchemeConstants.DINERS;
                // VISA_ELECTRON keeps its own value instead of collapsing into VISA.
                case "VISA_ELECTRON":
                    return CardSchemeConstants.VISA_ELECTRON;
                case "ELO_DEBIT":
                // The debit, credit and plain ELO names all share one ELO value, so the mapping
                // cannot be reversed for them.
                case "ELO_CREDIT":
                case "ELO":
                    return CardSchemeConstants.ELO;
                case "JCB":
                    return CardSchemeConstants.JCB;
                case "MAESTRO":
                    return CardSchemeConstants.MAESTRO;
                case "MASTERCARD":
                    return CardSchemeConstants.MASTERCARD;
                case "UNION_PAY":
                    return CardSchemeConstants.UNION_PAY;
                case "VISA":
                    return CardSchemeConstants.VISA;
                case "V_PAY":
                    return CardSchemeConstants.V_PAY;
                case "UNKNOWN":
                default:
                    break;
            }
        }

        return CardSchemeConstants.GENERIC_CARD;
    }

}
