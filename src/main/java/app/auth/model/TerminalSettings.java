/*
 * Holds a terminal's settings together with nested merchant and device data, and carries them
 * across a Parcel. writeToParcel writes each field in a fixed order: enums as their names (the
 * time zone by its id), the BigDecimal limit as a string, and sets and payment types as string
 * lists. The Parcel constructor reads the values back in that order and rebuilds them, throwing
 * when a required value is missing or a stored name matches no constant. The field constructor
 * null-checks some parameters and stores every value as given, and equals and hashCode work over
 * one shared set of values.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

public final class TerminalSettings implements SessionInfo {
    /**
     * Created through the marker overload with null, since the no-argument constructor is private.
     */
    public static final TerminalSettingsCreator CREATOR = new TerminalSettingsCreator(null);
    private final String uuid;
    private final String name;
    private final String code;
    private final boolean test;
    private final TimeZoneId timeZoneId;
    /**
     * After a Parcel read this is a list view over the long array read from the parcel.
     */
    private final List<Long> cashDenominators;
    private final Currency2 currency;
    private final boolean multiCurrency;
    private final boolean tipEnabled;
    private final boolean cashEnabled;
    private final String serialNumber;
    private final String model;
    private final boolean vatEnabled;
    /**
     * May be null; it travels as its string form.
     */
    private final BigDecimal amountLimit;
    private final List<BigDecimal> allowedVatPercentages;
    private final List<StringPair> availableTaxCodes;
    private final String softwareVersion;
    private final String hardwareVersion;
    private final long lastUpdated;
    private final int countryCode;
    private final String terminalLocaleString;
    private final CountryCode countryId;
    private final Set<String> betaFeatures;
    private final Set<String> features;
    private final AuthTokens merchantInfo;
    private final DeviceData deviceInfo;
    private final String userUuid;
    private final String organizationUuid;
    private boolean receiptEnabled;
    private boolean printerEnabled;
    private final boolean offlineEnabled;
    private final List<PaymentType> enabledPaymentTypes;
    private final boolean tippingEnabled;
    private final String locale;
    /**
     * May be null, both from the field constructor and after a Parcel read.
     */
    private final Map<String, String> properties;
    private final Inclusivity connectionType;
    private final TaxType signatureMode;

    // Reads the fields in the order written by writeToParcel.
    public TerminalSettings(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        String readString = parcel.readString();
        String readString2 = parcel.readString();
        String readString3 = parcel.readString();
        // This byte is written from isTest(), so it is stored back into test.
        boolean z = parcel.readByte() != 0;
        String readString4 = parcel.readString();
        TimeZoneId timeZoneId;
        // Searches TimeZoneId.values() linearly for the constant whose getId() equals the stored
        // string. A null or unknown id reaches the end of the array and throws
        // NoSuchElementException, so the whole read fails.
        TimeZoneId[] values = TimeZoneId.values();
        int length = values.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                throw new NoSuchElementException("Array contains no element matching the predicate.");
            }
            timeZoneId = values[i];
            if (Intrinsics.areEqual(timeZoneId.getId(), readString4)) {
                break;
            }
            i++;
        }
        // The long array must be present or checkNotNull throws; asList wraps it without copying,
        // so {5, 10, 20} becomes the list [5, 10, 20].
        long[] createLongArray = parcel.createLongArray();
        Intrinsics.checkNotNull(createLongArray);
        List<Long> list = ArraysKt.asList(createLongArray);
        String readString5 = parcel.readString();
        Currency2 currency;
        // Matched by name(), because writeToParcel writes getCurrency().name(); an unmatched
        // string throws NoSuchElementException just as the time zone lookup does.
        Currency2[] values2 = Currency2.values();
        int length2 = values2.length;
        int i2 = 0;
        while (true) {
            if (i2 >= length2) {
                throw new NoSuchElementException("Array contains no element matching the predicate.");
            }
            currency = values2[i2];
            if (Intrinsics.areEqual(currency.name(), readString5)) {
                break;
            }
            i2++;
        }
        // This byte is written from isMultiCurrency(), so it is stored back into multiCurrency.
        boolean z2 = parcel.readByte() != 0;
        // The next two bytes restore tipEnabled and then cashEnabled, following the write order.
        boolean z3 = parcel.readByte() != 0;
        boolean z4 = parcel.readByte() != 0;
        // The writer emits getSerialNumber() and then getModel(), so these two reads land in the
        // same fields they came from.
        String readString6 = parcel.readString();
        String readString7 = parcel.readString();
        // The byte written from isVatEnabled().
        boolean z5 = parcel.readByte() != 0;
        String readString8 = parcel.readString();
        // The string round trip keeps the scale: "12.50" comes back as 12.50 with scale 2, so
        // BigDecimal.equals still matches the written value. A null string stays a null limit.
        BigDecimal bigDecimal = readString8 == null ? null : new BigDecimal(readString8);
        ArrayList arrayList = new ArrayList();
        // readList appends into the fresh list, resolving elements with the BigDecimal class
        // loader.
        parcel.readList(arrayList, BigDecimal.class.getClassLoader());
        List createTypedArrayList = parcel.createTypedArrayList(StringPair.CREATOR);
        // A missing typed list reads as an empty list rather than null.
        if (createTypedArrayList == null) {
            createTypedArrayList = CollectionsKt.emptyList();
        }
        List list2 = createTypedArrayList;
        String readString9 = parcel.readString();
        String readString10 = parcel.readString();
        // The long and the int follow in write order: lastUpdated, then the numeric country code.
        long readLong = parcel.readLong();
        int readInt = parcel.readInt();
        String readString11 = parcel.readString();
        // terminalLocaleString is required; a null here makes checkNotNull throw
        // NullPointerException.
        Intrinsics.checkNotNull(readString11);
        String readString12 = parcel.readString();
        CountryCode countryId;
        // Matched by name() against the string written from countryId.name(); a null or unknown
        // name throws NoSuchElementException.
        CountryCode[] values3 = CountryCode.values();
        int length3 = values3.length;
        int i3 = 0;
        while (true) {
            if (i3 >= length3) {
                throw new NoSuchElementException("Array contains no element matching the predicate.");
            }
            countryId = values3[i3];
            if (Intrinsics.areEqual(countryId.name(), readString12)) {
                break;
            }
            i3++;
        }
        // Both feature lists are required. toSet collapses duplicates, so [a, b, a] becomes {a,
        // b}.
        ArrayList<String> betaFeatureList = parcel.createStringArrayList();
        Intrinsics.checkNotNull(betaFeatureList);
        Set<String> set = CollectionsKt.toSet(betaFeatureList);
        ArrayList<String> featureList = parcel.createStringArrayList();
        Intrinsics.checkNotNull(featureList);
        Set<String> set2 = CollectionsKt.toSet(featureList);
        // Nested parcelables read in write order: merchant info first, then device info. Either
        // may be null.
        AuthTokens authTokens = (AuthTokens) parcel.readParcelable(Account2.class.getClassLoader());
        DeviceData deviceData = (DeviceData) parcel.readParcelable(Device.class.getClassLoader());
        String readString13 = parcel.readString();
        // userUuid is required and a null throws IllegalArgumentException; organizationUuid is
        // also required, but a null there throws NullPointerException from checkNotNull.
        if (readString13 == null) {
            throw new IllegalArgumentException("Required value was null.".toString());
        }
        String readString14 = parcel.readString();
        Intrinsics.checkNotNull(readString14);
        // Bytes restore receiptEnabled, printerEnabled and offlineEnabled, in that order.
        boolean z6 = parcel.readByte() != 0;
        boolean z7 = parcel.readByte() != 0;
        boolean z8 = parcel.readByte() != 0;
        Iterable<String> createStringArrayList = parcel.createStringArrayList();
        ArrayList arrayList2 = null;
        // Each stored string is turned back into a constant with PaymentType.valueOf, which throws
        // IllegalArgumentException for a string that names no constant. A missing list gives an
        // empty list.
        if (createStringArrayList != null) {
            arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(createStringArrayList, 10));
            for (String it : createStringArrayList) {
                arrayList2.add(PaymentType.valueOf(it));
            }
        }
        List paymentTypes = arrayList2 == null ? CollectionsKt.emptyList() : arrayList2;
        boolean z9 = parcel.readByte() != 0;
        String readString15 = parcel.readString();
        Object readHashMap = parcel.readHashMap(ClassLoader.getSystemClassLoader());
        // The instanceof check leaves null when no map was stored.
        Map map = readHashMap instanceof Map ? (Map) readHashMap : null;
        String readString16 = parcel.readString();
        // A null string keeps connectionType null; otherwise valueOf maps the name back to its
        // constant.
        Inclusivity inclusivity = readString16 == null ? null : Inclusivity.valueOf(readString16);
        String readString17 = parcel.readString();
        // Fields are assigned only after every read has succeeded, so a failing read throws before
        // any field is set.
        this.uuid = readString;
        this.name = readString2;
        this.code = readString3;
        this.test = z;
        this.timeZoneId = timeZoneId;
        this.cashDenominators = list;
        this.currency = currency;
        this.multiCurrency = z2;
        this.tipEnabled = z3;
        this.cashEnabled = z4;
        this.serialNumber = readString6;
        this.model = readString7;
        this.vatEnabled = z5;
        this.amountLimit = bigDecimal;
        this.allowedVatPercentages = arrayList;
        this.availableTaxCodes = list2;
        this.softwareVersion = readString9;
        this.hardwareVersion = readString10;
        this.lastUpdated = readLong;
        this.countryCode = readInt;
        this.terminalLocaleString = readString11;
        this.countryId = countryId;
        this.betaFeatures = set;
        this.features = set2;
        this.merchantInfo = authTokens;
        this.deviceInfo = deviceData;
        this.userUuid = readString13;
        this.organizationUuid = readString14;
        this.receiptEnabled = z6;
        this.printerEnabled = z7;
        this.offlineEnabled = z8;
        this.enabledPaymentTypes = paymentTypes;
        this.tippingEnabled = z9;
        this.locale = readString15;
        this.properties = map;
        this.connectionType = inclusivity;
        this.signatureMode = readString17 == null ? null : TaxType.valueOf(readString17);
    }

    /**
     * Only the parameters checked below must be non-null, and a null among them throws. The rest,
     * including uuid, amountLimit, merchantInfo, deviceInfo, properties and the two trailing
     * enums, may be null. Lists, sets and the map are stored without copying, and the casts only
     * narrow the wildcard list types.
     */
    public TerminalSettings(String uuid, String name, String code, boolean test, TimeZoneId timeZoneId, List<Long> cashDenominators, Currency2 currency, boolean multiCurrency, boolean tipEnabled, boolean cashEnabled, String serialNumber, String model, boolean vatEnabled, BigDecimal amountLimit, List<? extends BigDecimal> allowedVatPercentages, List<StringPair> availableTaxCodes, String softwareVersion, String hardwareVersion, long lastUpdated, int countryCode, String terminalLocaleString, CountryCode countryId, Set<String> betaFeatures, Set<String> features, AuthTokens merchantInfo, DeviceData deviceInfo, String userUuid, String organizationUuid, boolean receiptEnabled, boolean printerEnabled, boolean offlineEnabled, List<? extends PaymentType> enabledPaymentTypes, boolean tippingEnabled, String locale, Map<String, String> properties, Inclusivity connectionType, TaxType taxType) {
        Intrinsics.checkNotNullParameter(timeZoneId, "timeZoneId");
        Intrinsics.checkNotNullParameter(cashDenominators, "cashDenominators");
        Intrinsics.checkNotNullParameter(currency, "currency");
        Intrinsics.checkNotNullParameter(allowedVatPercentages, "allowedVATPercentages");
        Intrinsics.checkNotNullParameter(availableTaxCodes, "availableTaxCodes");
        Intrinsics.checkNotNullParameter(terminalLocaleString, "terminalLocaleString");
        Intrinsics.checkNotNullParameter(countryId, "countryId");
        Intrinsics.checkNotNullParameter(betaFeatures, "betaFeatures");
        Intrinsics.checkNotNullParameter(features, "features");
        Intrinsics.checkNotNullParameter(userUuid, "userUUID");
        Intrinsics.checkNotNullParameter(organizationUuid, "organizationUUID");
        Intrinsics.checkNotNullParameter(enabledPaymentTypes, "enabledPaymentTypes");
        this.uuid = uuid;
        this.name = name;
        this.code = code;
        this.test = test;
        this.timeZoneId = timeZoneId;
        this.cashDenominators = cashDenominators;
        this.currency = currency;
        this.multiCurrency = multiCurrency;
        this.tipEnabled = tipEnabled;
        this.cashEnabled = cashEnabled;
        this.serialNumber = serialNumber;
        this.model = model;
        this.vatEnabled = vatEnabled;
        this.amountLimit = amountLimit;
        this.allowedVatPercentages = (List<BigDecimal>) allowedVatPercentages;
        this.availableTaxCodes = availableTaxCodes;
        this.softwareVersion = softwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.lastUpdated = lastUpdated;
        this.countryCode = countryCode;
        this.terminalLocaleString = terminalLocaleString;
        this.countryId = countryId;
        this.betaFeatures = betaFeatures;
        this.features = features;
        this.merchantInfo = merchantInfo;
        this.deviceInfo = deviceInfo;
        this.userUuid = userUuid;
        this.organizationUuid = organizationUuid;
        this.receiptEnabled = receiptEnabled;
        this.printerEnabled = printerEnabled;
        this.offlineEnabled = offlineEnabled;
        this.enabledPaymentTypes = (List<PaymentType>) enabledPaymentTypes;
        this.tippingEnabled = tippingEnabled;
        this.locale = locale;
        this.properties = properties;
        this.connectionType = connectionType;
        this.signatureMode = taxType;
    }

    @Override
    public Set<String> getBetaFeatures() {
        return this.betaFeatures;
    }

    @Override
    public Set<String> getFeatures() {
        return this.features;
    }

    @Override
    public String getSerialNumber() {
        return this.serialNumber;
    }

    @Override
    public String getTerminalLocaleString() {
        return this.terminalLocaleString;
    }

    @Override
    public String getModel() {
        return this.model;
    }

    public List<BigDecimal> getAllowedVatPercentages() {
        return this.allowedVatPercentages;
    }

    public List<StringPair> getAvailableTaxCodes() {
        return this.availableTaxCodes;
    }

    public long getLastUpdated() {
        return this.lastUpdated;
    }

    public List<Long> getCashDenominators() {
        return this.cashDenominators;
    }

    /**
     * The numeric country code, kept apart from the countryId enum; both are written and compared.
     */
    public int getCountryCodeValue() {
        return this.countryCode;
    }

    public String getSoftwareVersion() {
        return this.softwareVersion;
    }

    public BigDecimal getAmountLimit() {
        return this.amountLimit;
    }

    public List<PaymentType> getEnabledPaymentTypes() {
        return this.enabledPaymentTypes;
    }

    @Override
    public Currency2 getCurrency() {
        return this.currency;
    }

    public boolean isTipEnabled() {
        return this.tipEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCode() {
        return this.code;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof TerminalSettings) {
            TerminalSettings terminalSettings = (TerminalSettings) object;
            // Enum values are compared with ==, and the other values with Intrinsics.areEqual,
            // which treats two nulls as equal. Sets compare by content, so the order of features
            // does not matter.
            return Intrinsics.areEqual(terminalSettings.getUuid(), getUuid()) && Intrinsics.areEqual(terminalSettings.getName(), getName()) && Intrinsics.areEqual(terminalSettings.getCode(), getCode()) && terminalSettings.getTimeZoneId() == getTimeZoneId() && Intrinsics.areEqual(terminalSettings.getCashDenominators(), getCashDenominators()) && terminalSettings.getCurrency() == getCurrency() && terminalSettings.isTest() == isTest() && terminalSettings.isTipEnabled() == isTipEnabled() && terminalSettings.isCashEnabled() == isCashEnabled() && Intrinsics.areEqual(terminalSettings.getModel(), getModel()) && Intrinsics.areEqual(terminalSettings.getSerialNumber(), getSerialNumber()) && terminalSettings.isVatEnabled() == isVatEnabled() && Intrinsics.areEqual(terminalSettings.getAmountLimit(), getAmountLimit()) && Intrinsics.areEqual(terminalSettings.getAllowedVatPercentages(), getAllowedVatPercentages()) && Intrinsics.areEqual(terminalSettings.getAvailableTaxCodes(), getAvailableTaxCodes()) && Intrinsics.areEqual(terminalSettings.getSoftwareVersion(), getSoftwareVersion()) && Intrinsics.areEqual(terminalSettings.getHardwareVersion(), getHardwareVersion()) && terminalSettings.getLastUpdated() == getLastUpdated() && terminalSettings.getCountryCodeValue() == getCountryCodeValue() && Intrinsics.areEqual(terminalSettings.getTerminalLocaleString(), getTerminalLocaleString()) && terminalSettings.getCountryId() == getCountryId() && Intrinsics.areEqual(terminalSettings.getBetaFeatures(), getBetaFeatures()) && Intrinsics.areEqual(terminalSettings.getFeatures(), getFeatures()) && Intrinsics.areEqual(terminalSettings.getMerchantInfo(), getMerchantInfo()) && Intrinsics.areEqual(terminalSettings.getDeviceInfo(), getDeviceInfo()) && Intrinsics.areEqual(terminalSettings.getUserUuid(), getUserUuid()) && Intrinsics.areEqual(terminalSettings.getOrganizationUuid(), getOrganizationUuid()) && terminalSettings.isReceiptEnabled() == isReceiptEnabled() && terminalSettings.isPrinterEnabled() == isPrinterEnabled() && terminalSettings.isOfflineEnabled() == isOfflineEnabled() && Intrinsics.areEqual(terminalSettings.getEnabledPaymentTypes(), getEnabledPaymentTypes()) && terminalSettings.isTippingEnabled() == isTippingEnabled() && Intrinsics.areEqual(terminalSettings.getLocale(), getLocale()) && terminalSettings.getConnectionType() == getConnectionType() && terminalSettings.getSignatureMode() == getSignatureMode();
        }
        return false;
    }

    @Override
    public DeviceData getDeviceInfo() {
        return this.deviceInfo;
    }

    @Override
    public String getUuid() {
        return this.uuid;
    }

    public Inclusivity getConnectionType() {
        return this.connectionType;
    }

    public AuthTokens getMerchantInfo() {
        return this.merchantInfo;
    }

    public TaxType getSignatureMode() {
        return this.signatureMode;
    }

    @Override
    public int hashCode() {
        // Hashes the same values equals compares, in the same order, so equal instances hash
        // alike.
        return Objects.hash(getUuid(), getName(), getCode(), getTimeZoneId(), getCashDenominators(), getCurrency(), isTest(), isTipEnabled(), isCashEnabled(), getModel(), getSerialNumber(), isVatEnabled(), getAmountLimit(), getAllowedVatPercentages(), getAvailableTaxCodes(), getSoftwareVersion(), getHardwareVersion(), Long.valueOf(getLastUpdated()), Integer.valueOf(getCountryCodeValue()), getTerminalLocaleString(), getCountryId(), getBetaFeatures(), getFeatures(), getMerchantInfo(), getDeviceInfo(), getUserUuid(), getOrganizationUuid(), isReceiptEnabled(), isPrinterEnabled(), isOfflineEnabled(), getEnabledPaymentTypes(), isTippingEnabled(), getLocale(), getConnectionType(), getSignatureMode());
    }

    @Override
    public TimeZoneId getTimeZoneId() {
        return this.timeZoneId;
    }

    public String getName() {
        return this.name;
    }

    public String getHardwareVersion() {
        return this.hardwareVersion;
    }

    public boolean isCashEnabled() {
        return this.cashEnabled;
    }

    public boolean isTest() {
        return this.test;
    }

    public boolean isTippingEnabled() {
        return this.tippingEnabled;
    }

    @Override
    public CountryCode getCountryId() {
        return this.countryId;
    }

    public boolean isPrinterEnabled() {
        return this.printerEnabled;
    }

    public boolean isReceiptEnabled() {
        return this.receiptEnabled;
    }

    @Override
    public String getLocale() {
        return this.locale;
    }

    public boolean isMultiCurrency() {
        return this.multiCurrency;
    }

    @Override
    public Map<String, String> getProperties() {
        return this.properties;
    }

    public boolean isOfflineEnabled() {
        return this.offlineEnabled;
    }

    public boolean isVatEnabled() {
        return this.vatEnabled;
    }

    @Override
    public Locale getLocaleObject() {
        // Delegates to the shared default implementation in SessionInfo, passing this instance.
        return SessionInfo.DefaultImpls.localeOf(this);
    }

    @Override
    public String getUserUuid() {
        return this.userUuid;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null parcel throws. The order of writes below must match the reads in the Parcel
        // constructor field for field.
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(getUuid());
        parcel.writeString(getName());
        parcel.writeString(getCode());
        parcel.writeByte(isTest() ? (byte) 1 : (byte) 0);
        // The time zone is written by getId(), the key the Parcel constructor searches on.
        parcel.writeString(getTimeZoneId().getId());
        // The list is copied into a long array; the reader rebuilds it with createLongArray.
        parcel.writeLongArray(CollectionsKt.toLongArray(getCashDenominators()));
        parcel.writeString(getCurrency().name());
        parcel.writeByte(isMultiCurrency() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isTipEnabled() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isCashEnabled() ? (byte) 1 : (byte) 0);
        // serialNumber is written first, which is the order the reader expects.
        parcel.writeString(getSerialNumber());
        parcel.writeString(getModel());
        parcel.writeByte(isVatEnabled() ? (byte) 1 : (byte) 0);
        BigDecimal amountLimit = getAmountLimit();
        // A null limit is written as a null string, which the reader turns back into a null limit.
        parcel.writeString(amountLimit == null ? null : amountLimit.toString());
        parcel.writeList(getAllowedVatPercentages());
        // Written as a typed list so the reader can rebuild it with StringPair.CREATOR.
        parcel.writeTypedList(getAvailableTaxCodes());
        parcel.writeString(getSoftwareVersion());
        parcel.writeString(getHardwareVersion());
        parcel.writeLong(getLastUpdated());
        parcel.writeInt(getCountryCodeValue());
        parcel.writeString(getTerminalLocaleString());
        CountryCode countryId = getCountryId();
        // The name is written so the reader can look the constant up again by name.
        parcel.writeString(countryId == null ? null : countryId.name());
        // Each set is written as a list in its iteration order; the reader turns the list back
        // into a set.
        parcel.writeStringList(CollectionsKt.toList(getBetaFeatures()));
        parcel.writeStringList(CollectionsKt.toList(getFeatures()));
        // Nested values write themselves with the same flags i; a null is written as null.
        parcel.writeParcelable(getMerchantInfo(), i);
        parcel.writeParcelable(getDeviceInfo(), i);
        parcel.writeString(getUserUuid());
        parcel.writeString(getOrganizationUuid());
        parcel.writeByte(isReceiptEnabled() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isPrinterEnabled() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isOfflineEnabled() ? (byte) 1 : (byte) 0);
        // Payment types are written through toString(), and the reader parses them with valueOf,
        // so the round trip works only while toString() returns the constant's name.
        Iterable<PaymentType> enabledPaymentTypes = getEnabledPaymentTypes();
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(enabledPaymentTypes, 10));
        for (PaymentType paymentType : enabledPaymentTypes) {
            arrayList.add(paymentType.toString());
        }
        parcel.writeStringList(arrayList);
        parcel.writeByte(isTippingEnabled() ? (byte) 1 : (byte) 0);
        parcel.writeString(getLocale());
        // A null map is passed to writeMap as is; the reader's instanceof check turns it back into
        // null.
        parcel.writeMap(getProperties());
        Inclusivity connectionType = getConnectionType();
        // Each nullable enum is written as its name or as a null string, which the reader turns
        // back into a null.
        parcel.writeString(connectionType == null ? null : connectionType.name());
        TaxType signatureMode = getSignatureMode();
        parcel.writeString(signatureMode != null ? signatureMode.name() : null);
    }

    @Override
    public String getOrganizationUuid() {
        return this.organizationUuid;
    }

    public static final class TerminalSettingsCreator implements Parcelable.Creator<TerminalSettings> {
        private TerminalSettingsCreator() {
        }

        public TerminalSettingsCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public TerminalSettings createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Rejects a null parcel, then reads the fields through the Parcel constructor.
            return new TerminalSettings(parcel);
        }

        @Override
        public TerminalSettings[] newArray(int i) {
            // Returns an array of i null slots for the framework.
            return new TerminalSettings[i];
        }
    }
}
