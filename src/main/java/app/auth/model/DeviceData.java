/*
 * Holds twelve Parcelable parts of a device view, none null-checked, and carries them through a
 * Parcel in one fixed slot order. writeToParcel writes each getter's value in turn, and the Parcel
 * constructor reads them back in the same order, casting each to its field type. CREATOR is the
 * entry point Android uses to rebuild an instance from a Parcel. Device is met through getPower,
 * getPowerState and getFirmware, and equals and hashCode cover the same twelve values.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class DeviceData implements Device {
    /**
     * Built through the marker overload with null, since the no-argument constructor is private.
     */
    public static final DeviceDataCreator CREATOR = new DeviceDataCreator(null);
    private final ToggleParcel printer;
    private final BasicConsent battery;
    private final TwoFlagsValue scanner;
    private final TssSelection modem;
    private final VersionHolder sim;
    private final ExtendedConsentFlagsValue nfc;
    private final ConsentFlagsValue wifi;
    private final DualToggle bluetooth;
    private final ThreeFlagsValue display;
    private final ToggleState power;
    private final ConsentFlags network;
    private final ThreeFlagsValueWithLock firmware;

    /**
     * Each read must sit at the same position as its write in writeToParcel; moving one read or
     * write shifts every later slot, so values land in the wrong fields or a cast fails with
     * ClassCastException. A null written by writeParcelable comes back as null, and each read
     * resolves the stored class through the class loader of the named type.
     */
    public DeviceData(Parcel parcel) {
        this((ToggleParcel) parcel.readParcelable(TaxParcelable.class.getClassLoader()), (BasicConsent) parcel.readParcelable(ConsentBase.class.getClassLoader()), (TwoFlagsValue) parcel.readParcelable(TwoFlags.class.getClassLoader()), (TssSelection) parcel.readParcelable(AuthDataSource.class.getClassLoader()), (VersionHolder) parcel.readParcelable(VersionedParcelable.class.getClassLoader()), (ExtendedConsentFlagsValue) parcel.readParcelable(ExtendedConsentFlags.class.getClassLoader()), (ConsentFlagsValue) parcel.readParcelable(ConsentFlags2.class.getClassLoader()), (DualToggle) parcel.readParcelable(FlagsParcelable.class.getClassLoader()), (ThreeFlagsValue) parcel.readParcelable(ThreeFlags.class.getClassLoader()), (ToggleState) parcel.readParcelable(Toggle.class.getClassLoader()), (ConsentFlags) parcel.readParcelable(Marker.class.getClassLoader()), (ThreeFlagsValueWithLock) parcel.readParcelable(ThreeFlagsWithLock.class.getClassLoader()));
    }

    /**
     * Arguments are stored by position with no null checks: the second goes to battery, the third
     * to scanner, the ninth to display, which getPower returns, and the tenth to power, which
     * getPowerState returns.
     */
    public DeviceData(ToggleParcel printer, BasicConsent consentBase, TwoFlagsValue twoFlagsValue, TssSelection modem, VersionHolder versionHolder, ExtendedConsentFlagsValue extendedConsentFlagsValue, ConsentFlagsValue consentFlagsValue, DualToggle dualToggle, ThreeFlagsValue threeFlagsValue, ToggleState toggleState, ConsentFlags consentFlags, ThreeFlagsValueWithLock threeFlagsWithLock) {
        this.printer = printer;
        this.battery = consentBase;
        this.scanner = twoFlagsValue;
        this.modem = modem;
        this.sim = versionHolder;
        this.nfc = extendedConsentFlagsValue;
        this.wifi = consentFlagsValue;
        this.bluetooth = dualToggle;
        this.display = threeFlagsValue;
        this.power = toggleState;
        this.network = consentFlags;
        this.firmware = threeFlagsWithLock;
    }

    public TssSelection getModem() {
        return this.modem;
    }

    public VersionHolder getSim() {
        return this.sim;
    }

    public ToggleParcel getPrinter() {
        return this.printer;
    }

    public DualToggle getBluetooth() {
        return this.bluetooth;
    }

    public BasicConsent getBattery() {
        return this.battery;
    }

    public ConsentFlagsValue getWifi() {
        return this.wifi;
    }

    public ExtendedConsentFlagsValue getNfc() {
        return this.nfc;
    }

    /**
     * Returns the display field, not the power field; this is the value Device exposes as its
     * power flags and through getPayPal.
     */
    @Override
    public ThreeFlagsValue getPower() {
        return this.display;
    }

    public TwoFlagsValue getScanner() {
        return this.scanner;
    }

    /**
     * Zero declares that the parcel content carries no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public ConsentFlags getNetwork() {
        return this.network;
    }

    @Override
    public boolean equals(Object object) {
        // Compares the twelve getter values pairwise with Intrinsics.areEqual, which treats two
        // nulls as equal and delegates to equals otherwise; a null or any object that is not a
        // DeviceData gives false.
        if (object instanceof DeviceData) {
            DeviceData other = (DeviceData) object;
            return Intrinsics.areEqual(other.getPrinter(), getPrinter()) && Intrinsics.areEqual(other.getBattery(), getBattery()) && Intrinsics.areEqual(other.getScanner(), getScanner()) && Intrinsics.areEqual(other.getModem(), getModem()) && Intrinsics.areEqual(other.getSim(), getSim()) && Intrinsics.areEqual(other.getNfc(), getNfc()) && Intrinsics.areEqual(other.getWifi(), getWifi()) && Intrinsics.areEqual(other.getBluetooth(), getBluetooth()) && Intrinsics.areEqual(other.getPower(), getPower()) && Intrinsics.areEqual(other.getPowerState(), getPowerState()) && Intrinsics.areEqual(other.getNetwork(), getNetwork()) && Intrinsics.areEqual(other.getFirmware(), getFirmware());
        }
        return false;
    }

    @Override
    public ToggleState getPowerState() {
        return this.power;
    }

    @Override
    public ThreeFlagsValueWithLock getFirmware() {
        return this.firmware;
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve values that equals compares, so equal instances get equal hashes;
        // a null part contributes 0.
        return Objects.hash(getPrinter(), getBattery(), getScanner(), getModem(), getSim(), getNfc(), getWifi(), getBluetooth(), getPower(), getPowerState(), getNetwork(), getFirmware());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null parcel throws here. The write order below is the read order in the Parcel
        // constructor, and each nested value writes itself with the same flags i.
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeParcelable(getPrinter(), i);
        parcel.writeParcelable(getBattery(), i);
        parcel.writeParcelable(getScanner(), i);
        parcel.writeParcelable(getModem(), i);
        parcel.writeParcelable(getSim(), i);
        parcel.writeParcelable(getNfc(), i);
        parcel.writeParcelable(getWifi(), i);
        parcel.writeParcelable(getBluetooth(), i);
        parcel.writeParcelable(getPower(), i);
        parcel.writeParcelable(getPowerState(), i);
        parcel.writeParcelable(getNetwork(), i);
        parcel.writeParcelable(getFirmware(), i);
    }

    public static final class DeviceDataCreator implements Parcelable.Creator<DeviceData> {
        private DeviceDataCreator() {
        }

        public DeviceDataCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public DeviceData createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new DeviceData(parcel);
        }

        @Override
        public DeviceData[] newArray(int i) {
            // Returns an array of i null slots, as Parcelable.Creator requires for typed arrays.
            return new DeviceData[i];
        }
    }
}
