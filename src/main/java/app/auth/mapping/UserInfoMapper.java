package app.auth.mapping;

import com.zalsavel.android.auth.dto.TaxCodeDto;
import com.zalsavel.android.auth.dto.UserInfoDto;
import com.zalsavel.android.auth.dto.WalletFlagsDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import app.auth.model.CountryCode;
import app.auth.model.DeviceData;
import app.auth.model.PaymentType;
import app.auth.model.StringPair;
import app.auth.model.TerminalSettings;
import app.auth.model.ThreeFlagsValue;
import app.auth.model.ThreeFlagsValueWithLock;
import app.auth.model.ToggleState;

/**
 * Maps the user info DTO to the merchant settings the SDK reads. Terminal-only values (serial
 * number, model, versions, device info) are not in the user info and stay empty; unknown
 * countries and payment types are left out.
 */
public final class UserInfoMapper {
    public TerminalSettings mapUserInfo(UserInfoDto from) {
        List<StringPair> taxCodes = new ArrayList<>();
        if (from.getAvailableTaxCodes() != null) {
            for (TaxCodeDto code : from.getAvailableTaxCodes()) {
                taxCodes.add(new StringPair(code.getCode(), code.getLabel()));
            }
        }
        List<PaymentType> paymentTypes = new ArrayList<>();
        if (from.getEnabledPaymentTypes() != null) {
            for (String type : from.getEnabledPaymentTypes()) {
                try {
                    paymentTypes.add(PaymentType.valueOf(type));
                } catch (IllegalArgumentException unknown) {
                    // A type this build does not offer.
                }
            }
        }
        CountryCode country = null;
        if (from.getCountryId() != null) {
            try {
                country = CountryCode.valueOf(from.getCountryId());
            } catch (IllegalArgumentException unknown) {
                country = null;
            }
        }
        boolean vat = Boolean.TRUE.equals(from.isUsesVat());
        Map<String, String> user = new java.util.LinkedHashMap<>();
        putIfSet(user, "USER_FULL_NAME", from.getUsername());
        putIfSet(user, "EMAIL_ADDRESS", from.getEmailAddress());
        putIfSet(user, "IMAGE_URL_TEMPLATE", from.getImageUrlTemplate());
        return new TerminalSettings(
                from.getUserUUID(), from.getPublicName(), from.getOrganizationName(), false, from.getTimeZoneId(),
                from.getCashDenominators() == null ? Collections.emptyList() : from.getCashDenominators(), from.getCurrency(), false,
                from.getGratuityAmountMaxPercentage() != null, Boolean.TRUE.equals(from.getHasCashRegister()), null, null, vat, null,
                from.getAllowedVATPercentages() == null ? Collections.emptyList() : from.getAllowedVATPercentages(), taxCodes, null, null,
                System.currentTimeMillis(), from.getCountryCallingCode() == null ? 0 : from.getCountryCallingCode(),
                from.getTerminalLocale() == null ? "" : from.getTerminalLocale(), country,
                from.getBetaFeatures() == null ? new LinkedHashSet<>() : from.getBetaFeatures(),
                from.getFeatures() == null ? new LinkedHashSet<>() : from.getFeatures(), null, toDevice(from.getWallets()), from.getUserUUID(),
                from.getOrganizationUUID(), false, false, false, paymentTypes, from.getGratuityAmountMaxPercentage() != null,
                from.getTerminalLocale(), user, from.getTaxationMode(), from.getTaxationType());
    }

    /** The QR-wallet flags as the device view: PayPal, Venmo and Alipay at their places; the rest stay empty. */
    private static DeviceData toDevice(WalletFlagsDto wallets) {
        if (wallets == null) {
            return null;
        }
        WalletFlagsDto.WalletDto payPal = wallets.getPayPal();
        WalletFlagsDto.WalletDto venmo = wallets.getVenmo();
        WalletFlagsDto.WalletDto alipay = wallets.getAlipay();
        return new DeviceData(null, null, null, null, null, null, null, null,
                payPal == null ? null : new ThreeFlagsValue(payPal.isEnabled(), payPal.isSynced(), payPal.isLocked()),
                venmo == null ? null : new ToggleState(venmo.isEnabled(), venmo.isAllowed()), null,
                alipay == null ? null : new ThreeFlagsValueWithLock(alipay.isEnabled(), alipay.isSynced(), alipay.isLocked()));
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
