/*
 * Carries a user's account, organization, cash-register, tax and feature values, filled in through
 * one constructor whose parameters carry the same key strings as the fields they set. The
 * constructor stores every argument as given. Getters hand back those stored references unchanged.
 * Only isNeedKyc and isNeedDocUpload can change after construction, through their setters. equals
 * and hashCode define value equality over the fields they list, so both methods must be kept in
 * step whenever a field is added.
 */
package com.zalsavel.android.auth.dto;

import androidx.annotation.Keep;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import json.JsonParamName;
import json.JsonName;

import kotlin.jvm.internal.Intrinsics;

import app.auth.model.Inclusivity;
import app.auth.model.Currency2;
import app.auth.model.TaxType;
import app.auth.model.TimeZoneId;

@Keep
public final class UserInfoDto {

    @JsonName("PUBLIC_NAME")
    private final String publicName;
    @JsonName("USER_FULL_NAME")
    private final String username;
    @JsonName("ORGANIZATION_NAME")
    private final String organizationName;
    @JsonName("IS_OWNER_ACCOUNT")
    private final Boolean isOwnerAccount;
    @JsonName("TIME_ZONE_ID")
    private final TimeZoneId timeZoneId;
    @JsonName("CASH_DENOMINATORS")
    private final List<Long> cashDenominators;
    @JsonName("CURRENCY")
    private final Currency2 currency;
    @JsonName("IS_CASH_REGISTER_OPEN")
    private final Boolean isCashRegisterOpen;
    @JsonName("HAS_CASH_REGISTER")
    private final Boolean hasCashRegister;
    @JsonName("IS_CASH_REGISTER_ADMIN")
    private final Boolean isCashRegisterAdmin;
    @JsonName("EMAIL_ADDRESS")
    private final String emailAddress;
    @JsonName("IMAGE_URL_TEMPLATE")
    private final String imageUrlTemplate;
    @JsonName("USES_VAT")
    private final Boolean isUsesVat;
    /**
     * Kept as BigDecimal so the percentage stays exact; equals compares it with BigDecimal.equals,
     * which treats 20 and 20.0 as different because their scales differ.
     */
    @JsonName("DEFAULT_VAT_PERCENTAGE")
    private final BigDecimal defaultVatPercentage;
    /**
     * Stored through an unchecked cast in the constructor, so any list whose elements are
     * BigDecimal or a subtype ends up here under the narrower static type.
     */
    @JsonName("ALLOWED_VAT_PERCENTAGES")
    private final List<BigDecimal> allowedVATPercentages;
    @JsonName("TAX_CODES")
    private final List<TaxCodeDto> availableTaxCodes;
    @JsonName("DEFAULT_TAX_CODE")
    private final String defaultTaxCode;
    @JsonName("VAT_NUMBER")
    private final String vatNumber;
    @JsonName("CASH_DENOMINATOR_ROUNDING_HINT")
    private final Long cashDenominatorRoundingHint;
    @JsonName("COUNTRY_CALLING_CODE")
    private final Integer countryCallingCode;
    @JsonName("TERMINAL_LOCALE")
    private final String terminalLocale;
    @JsonName("COUNTRY_ID")
    private final String countryId;
    @JsonName("BETA_FEATURES")
    private final Set<String> betaFeatures;
    @JsonName("FEATURES")
    private final Set<String> features;
    @JsonName("ACCESS")
    private final AccessDto access;
    @JsonName("ORGANIZATION_SETTINGS")
    private final OrganizationSettingsDto organizationSettings;
    @JsonName("USER_UUID")
    private final String userUUID;
    @JsonName("ORGANIZATION_UUID")
    private final String organizationUUID;
    /**
     * Not final, unlike the fields above, because setNeedKyc can replace it after construction.
     */
    @JsonName("NEED_KYC")
    private Boolean isNeedKyc;
    /**
     * Not final, because setNeedDocUpload can replace it after construction.
     */
    @JsonName("NEEDS_DOC_UPLOAD")
    private Boolean isNeedDocUpload;
    @JsonName("SHOW_ADVANCE")
    private final Boolean isShowAdvance;
    @JsonName("ENABLED_PAYMENT_TYPES")
    private final List<String> enabledPaymentTypes;
    @JsonName("HAS_GET_STARTED_LIST")
    private final Boolean isGetStartedList;
    /**
     * Held as text, so any numeric parsing or range check is left to the code that reads it.
     */
    @JsonName("GRATUITY_AMOUNT_MAX_PERCENTAGE")
    private final String gratuityAmountMaxPercentage;
    @JsonName("MANUAL_APP_EVENTS")
    private final Map<String, String> manualAppEvents;
    @JsonName("TAXATION_MODE")
    private final Inclusivity taxationMode;
    @JsonName("TAXATION_TYPE")
    private final TaxType taxationType;
    /** The user's QR-wallet flags; null when the user has none. */
    @JsonName("QRC_WALLETS")
    private final WalletFlagsDto wallets;

    public UserInfoDto(@JsonParamName("PUBLIC_NAME") String publicName,
                       @JsonParamName("USER_FULL_NAME") String username,
                       @JsonParamName("ORGANIZATION_NAME") String organizationName,
                       @JsonParamName("IS_OWNER_ACCOUNT") Boolean isOwnerAccount,
                       @JsonParamName("TIME_ZONE_ID") TimeZoneId timeZoneId,
                       @JsonParamName("CASH_DENOMINATORS") List<Long> cashDenominators,
                       @JsonParamName("CURRENCY") Currency2 currency,
                       @JsonParamName("IS_CASH_REGISTER_OPEN") Boolean isCashRegisterOpen,
                       @JsonParamName("HAS_CASH_REGISTER") Boolean hasCashRegister,
                       @JsonParamName("IS_CASH_REGISTER_ADMIN") Boolean isCashRegisterAdmin,
                       @JsonParamName("EMAIL_ADDRESS") String emailAddress,
                       @JsonParamName("IMAGE_URL_TEMPLATE") String imageUrlTemplate,
                       @JsonParamName("USES_VAT") Boolean isUsesVat,
                       @JsonParamName("DEFAULT_VAT_PERCENTAGE") BigDecimal defaultVatPercentage,
                       @JsonParamName("ALLOWED_VAT_PERCENTAGES") List<? extends BigDecimal> allowedVATPercentages,
                       @JsonParamName("TAX_CODES") List<TaxCodeDto> availableTaxCodes,
                       @JsonParamName("DEFAULT_TAX_CODE") String defaultTaxCode,
                       @JsonParamName("VAT_NUMBER") String vatNumber,
                       @JsonParamName("CASH_DENOMINATOR_ROUNDING_HINT") Long cashDenominatorRoundingHint,
                       @JsonParamName("COUNTRY_CALLING_CODE") Integer countryCallingCode,
                       @JsonParamName("TERMINAL_LOCALE") String terminalLocale,
                       @JsonParamName("COUNTRY_ID") String countryId,
                       @JsonParamName("BETA_FEATURES") Set<String> betaFeatures,
                       @JsonParamName("FEATURES") Set<String> features,
                       @JsonParamName("ACCESS") AccessDto access,
                       @JsonParamName("ORGANIZATION_SETTINGS") OrganizationSettingsDto organizationSettings,
                       @JsonParamName("USER_UUID") String userUUID,
                       @JsonParamName("ORGANIZATION_UUID") String organizationUUID,
                       @JsonParamName("NEED_KYC") Boolean isNeedKyc,
                       @JsonParamName("NEEDS_DOC_UPLOAD") Boolean isNeedDocUpload,
                       @JsonParamName("SHOW_ADVANCE") Boolean isShowAdvance,
                       @JsonParamName("ENABLED_PAYMENT_TYPES") List<String> enabledPaymentTypes,
                       @JsonParamName("HAS_GET_STARTED_LIST") Boolean isGetStartedList,
                       @JsonParamName("GRATUITY_AMOUNT_MAX_PERCENTAGE") String gratuityAmountMaxPercentage,
                       @JsonParamName("MANUAL_APP_EVENTS") Map<String, String> manualAppEvents,
                       @JsonParamName("TAXATION_MODE") Inclusivity taxationMode,
                       @JsonParamName("TAXATION_TYPE") TaxType taxationType,
                       @JsonParamName("QRC_WALLETS") WalletFlagsDto wallets) {
        // Only timeZoneId and userUUID go through Intrinsics.f, before any field is assigned; every other
        // argument is stored as given, null included.
        Intrinsics.checkNotNullParameter(timeZoneId, "timeZoneId");
        Intrinsics.checkNotNullParameter(userUUID, "userUUID");
        this.publicName = publicName;
        this.username = username;
        this.organizationName = organizationName;
        this.isOwnerAccount = isOwnerAccount;
        this.timeZoneId = timeZoneId;
        this.cashDenominators = cashDenominators;
        this.currency = currency;
        this.isCashRegisterOpen = isCashRegisterOpen;
        this.hasCashRegister = hasCashRegister;
        this.isCashRegisterAdmin = isCashRegisterAdmin;
        this.emailAddress = emailAddress;
        this.imageUrlTemplate = imageUrlTemplate;
        this.isUsesVat = isUsesVat;
        this.defaultVatPercentage = defaultVatPercentage;
        // The cast only changes the static type and is not checked at runtime. The caller's list
        // object itself is stored, so later changes made through the caller's reference show up
        // here, in equals and in hashCode.
        this.allowedVATPercentages = (List<BigDecimal>) allowedVATPercentages;
        this.availableTaxCodes = availableTaxCodes;
        this.defaultTaxCode = defaultTaxCode;
        this.vatNumber = vatNumber;
        this.cashDenominatorRoundingHint = cashDenominatorRoundingHint;
        this.countryCallingCode = countryCallingCode;
        this.terminalLocale = terminalLocale;
        this.countryId = countryId;
        this.betaFeatures = betaFeatures;
        this.features = features;
        this.access = access;
        this.organizationSettings = organizationSettings;
        this.userUUID = userUUID;
        this.organizationUUID = organizationUUID;
        this.isNeedKyc = isNeedKyc;
        this.isNeedDocUpload = isNeedDocUpload;
        this.isShowAdvance = isShowAdvance;
        this.enabledPaymentTypes = enabledPaymentTypes;
        this.isGetStartedList = isGetStartedList;
        this.gratuityAmountMaxPercentage = gratuityAmountMaxPercentage;
        this.manualAppEvents = manualAppEvents;
        this.taxationMode = taxationMode;
        this.taxationType = taxationType;
        this.wallets = wallets;
    }

    /**
     * instanceof is false for null, so a null argument returns false without a
     * NullPointerException. There is no same-reference shortcut, so x.equals(x) runs every
     * comparison and returns true.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserInfoDto)) {
            return false;
        }
        // Intrinsics.areEqual is null-safe: two nulls are equal, and null against Boolean.FALSE is
        // not, so an absent flag and a false flag make two objects unequal.
        UserInfoDto other = (UserInfoDto) obj;

        // organizationName is compared here but not hashed. timeZoneId, currency, taxationMode and
        // taxationType use ==, so they match only when both sides hold the same instance.
        return Intrinsics.areEqual(other.publicName, publicName)
                && Intrinsics.areEqual(other.username, username)
                && Intrinsics.areEqual(other.organizationName, organizationName)
                && Intrinsics.areEqual(other.isOwnerAccount, isOwnerAccount)
                && other.timeZoneId == timeZoneId
                && Intrinsics.areEqual(other.cashDenominators, cashDenominators)
                && other.currency == currency
                && Intrinsics.areEqual(other.isCashRegisterOpen, isCashRegisterOpen)
                && Intrinsics.areEqual(other.hasCashRegister, hasCashRegister)
                && Intrinsics.areEqual(other.isCashRegisterAdmin, isCashRegisterAdmin)
                && Intrinsics.areEqual(other.emailAddress, emailAddress)
                && Intrinsics.areEqual(other.imageUrlTemplate, imageUrlTemplate)
                && Intrinsics.areEqual(other.isUsesVat, isUsesVat)
                && Intrinsics.areEqual(other.defaultVatPercentage, defaultVatPercentage)
                && Intrinsics.areEqual(other.allowedVATPercentages, allowedVATPercentages)
                && Intrinsics.areEqual(other.availableTaxCodes, availableTaxCodes)
                && Intrinsics.areEqual(other.defaultTaxCode, defaultTaxCode)
                && Intrinsics.areEqual(other.vatNumber, vatNumber)
                && Intrinsics.areEqual(other.cashDenominatorRoundingHint, cashDenominatorRoundingHint)
                && Intrinsics.areEqual(other.countryCallingCode, countryCallingCode)
                && Intrinsics.areEqual(other.terminalLocale, terminalLocale)
                && Intrinsics.areEqual(other.countryId, countryId)
                && Intrinsics.areEqual(other.betaFeatures, betaFeatures)
                && Intrinsics.areEqual(other.features, features)
                && Intrinsics.areEqual(other.access, access)
                && Intrinsics.areEqual(other.organizationSettings, organizationSettings)
                && Intrinsics.areEqual(other.userUUID, userUUID)
                && Intrinsics.areEqual(other.organizationUUID, organizationUUID)
                && Intrinsics.areEqual(other.isNeedKyc, isNeedKyc)
                && Intrinsics.areEqual(other.isNeedDocUpload, isNeedDocUpload)
                && Intrinsics.areEqual(other.isShowAdvance, isShowAdvance)
                && Intrinsics.areEqual(other.enabledPaymentTypes, enabledPaymentTypes)
                && Intrinsics.areEqual(other.isGetStartedList, isGetStartedList)
                && Intrinsics.areEqual(other.gratuityAmountMaxPercentage, gratuityAmountMaxPercentage)
                && Intrinsics.areEqual(other.manualAppEvents, manualAppEvents)
                && other.taxationMode == taxationMode
                && other.taxationType == taxationType;
    }

    /**
     * Returns the stored reference, which may be null because the constructor does not check it.
     */
    public final AccessDto getAccess() {
        return access;
    }

    /**
     * Returns the stored list itself, not a copy. Changing it through this getter changes what
     * equals and hashCode see for this object. The same holds for the other collection getters
     * below.
     */
    public final List<BigDecimal> getAllowedVATPercentages() {
        return allowedVATPercentages;
    }

    public final List<TaxCodeDto> getAvailableTaxCodes() {
        return availableTaxCodes;
    }

    public final Set<String> getBetaFeatures() {
        return betaFeatures;
    }

    public final Long getCashDenominatorRoundingHint() {
        return cashDenominatorRoundingHint;
    }

    public final List<Long> getCashDenominators() {
        return cashDenominators;
    }

    public final Integer getCountryCallingCode() {
        return countryCallingCode;
    }

    public final String getCountryId() {
        return countryId;
    }

    public final Currency2 getCurrency() {
        return currency;
    }

    public final String getDefaultTaxCode() {
        return defaultTaxCode;
    }

    public final BigDecimal getDefaultVatPercentage() {
        return defaultVatPercentage;
    }

    public final String getEmailAddress() {
        return emailAddress;
    }

    public final List<String> getEnabledPaymentTypes() {
        return enabledPaymentTypes;
    }

    public final Set<String> getFeatures() {
        return features;
    }

    /**
     * Returns the raw text that was stored; no parsing happens here.
     */
    public final String getGratuityAmountMaxPercentage() {
        return gratuityAmountMaxPercentage;
    }

    public final Boolean getHasCashRegister() {
        return hasCashRegister;
    }

    public final String getImageUrlTemplate() {
        return imageUrlTemplate;
    }

    public final Map<String, String> getManualAppEvents() {
        return manualAppEvents;
    }

    public final String getOrganizationName() {
        return organizationName;
    }

    public final OrganizationSettingsDto getOrganizationSettings() {
        return organizationSettings;
    }

    public final String getOrganizationUUID() {
        return organizationUUID;
    }

    public final String getPublicName() {
        return publicName;
    }

    public final Inclusivity getTaxationMode() {
        return taxationMode;
    }

    public final TaxType getTaxationType() {
        return taxationType;
    }

    public final WalletFlagsDto getWallets() {
        return wallets;
    }

    public final String getTerminalLocale() {
        return terminalLocale;
    }

    /**
     * Never null, because the constructor rejects a null timeZoneId before assigning any field.
     */
    public final TimeZoneId getTimeZoneId() {
        return timeZoneId;
    }

    /**
     * Never null, because the constructor rejects a null userUUID.
     */
    public final String getUserUUID() {
        return userUUID;
    }

    public final String getUsername() {
        return username;
    }

    public final String getVatNumber() {
        return vatNumber;
    }

    /**
     * Objects.hash puts the values in an array and folds them as result = 31 * result + element
     * hash, starting from 1, with 0 for null. For example, two null values give 31 * (31 * 1 + 0)
     * + 0 = 961. Every field hashed here is also compared in equals, so two equal instances always
     * produce the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(publicName, timeZoneId, cashDenominators, currency, isCashRegisterOpen,
                hasCashRegister, isCashRegisterAdmin, emailAddress, imageUrlTemplate, isUsesVat,
                defaultVatPercentage, allowedVATPercentages, availableTaxCodes, defaultTaxCode, vatNumber,
                cashDenominatorRoundingHint, countryCallingCode, terminalLocale, countryId, betaFeatures, features,
                access, organizationSettings, userUUID, organizationUUID, isNeedKyc, isNeedDocUpload, isShowAdvance,
                enabledPaymentTypes, isGetStartedList, gratuityAmountMaxPercentage, manualAppEvents, taxationMode,
                taxationType);
    }

    /**
     * Returns a Boolean that may be null. Unboxing it straight into a boolean throws
     * NullPointerException when the value was absent. The same applies to the other Boolean
     * getters below.
     */
    public final Boolean isCashRegisterAdmin() {
        return isCashRegisterAdmin;
    }

    public final Boolean isCashRegisterOpen() {
        return isCashRegisterOpen;
    }

    public final Boolean isGetStartedList() {
        return isGetStartedList;
    }

    public final Boolean isNeedDocUpload() {
        return isNeedDocUpload;
    }

    public final Boolean isNeedKyc() {
        return isNeedKyc;
    }

    public final Boolean isOwnerAccount() {
        return isOwnerAccount;
    }

    public final Boolean isShowAdvance() {
        return isShowAdvance;
    }

    public final Boolean isUsesVat() {
        return isUsesVat;
    }

    /**
     * isNeedDocUpload takes part in equals and hashCode, so calling this while the object sits in
     * a HashSet or serves as a HashMap key leaves it under its old hash. Lookups for it can then
     * fail.
     */
    public final void setNeedDocUpload(Boolean isNeedDocUpload) {
        this.isNeedDocUpload = isNeedDocUpload;
    }

    /**
     * Same rule as setNeedDocUpload: isNeedKyc is hashed, so change it only while the object is
     * not held in a hash-based collection.
     */
    public final void setNeedKyc(Boolean isNeedKyc) {
        this.isNeedKyc = isNeedKyc;
    }
}
