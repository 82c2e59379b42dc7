/*
 * Turns pairing-wizard state transitions into analytics events. onStateChanged compares the
 * previous and next PairingState, and each matching rule calls sendEventDefaults. That method
 * nulls out the optional fields picked by a bit mask, then hands off to sendEvent. sendEvent
 * builds a JSON payload from the session id, the reader type string made by the injected
 * readerTypeOf function, and an optional reason and device, then tracks it under "CardReader" and
 * "Pairing". The rules are independent checks, so one transition can emit several events, in the
 * order the checks appear.
 */
package app.modelpicker;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import analytics.AnalyticsEvent;
import analytics.EventTracker;
import app.cardreader.CardOption;
import app.cardreader.MirivoModel;
import app.cardreader.DeviceColor;
import app.modelpicker.PairingStore.PairingState;
import app.modelpicker.PairingStore.PairingState.AdvertisingStopNeededState;
import app.modelpicker.PairingStore.PairingState.BondFailedState;
import app.modelpicker.PairingStore.PairingState.BondSuccessState;
import app.modelpicker.PairingStore.PairingState.BondingState;
import app.modelpicker.PairingStore.PairingState.CheckingBondStatusState;
import app.modelpicker.PairingStore.PairingState.ConfirmCodeOnReaderState;
import app.modelpicker.PairingStore.PairingState.ConfirmCodeState;
import app.modelpicker.PairingStore.PairingState.FinalizingBondingState;
import app.modelpicker.PairingStore.PairingState.InfoState;
import app.modelpicker.PairingStore.PairingState.LoadingModelsState;
import app.modelpicker.PairingStore.PairingState.RequirementsDeniedState;
import app.modelpicker.PairingStore.PairingState.ScanningState;
import app.modelpicker.PairingStore.PairingState.SelectModelState;
import app.modelpicker.PairingStore.PairingState.StartPairingModeState;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsPairingTracker implements PairingTracker {
    private final EventTracker analytics;

    private final String sessionId;

    /**
     * Maps a reader model to the string stored under "readerType"; sendEvent calls it only when
     * the model is non-null.
     */
    private final Function1<MirivoModel, String> readerTypeOf;

    public AnalyticsPairingTracker(String sessionId, Function1<? super MirivoModel, String> readerTypeOf, EventTracker analytics) {
        this.sessionId = sessionId;
        // The cast only narrows the wildcard type; the function is only ever given MirivoModel
        // values, so the cast stays sound.
        this.readerTypeOf = (Function1<MirivoModel, String>) readerTypeOf;
        this.analytics = analytics;
    }

    /**
     * A key is added only for a non-null optional argument, so a null reader, reason or device
     * leaves its key out of the payload rather than writing a JSON null.
     */
    private final void sendEvent(String action, String category, MirivoModel readerType, String reason, Device device) {
        try {
            JSONObject event;
            event = new JSONObject();
            event.put("sdkVersion", "1.32.0");
            event.put("sessionId", sessionId);
            if (readerType != null) {
                event.put("readerType", readerTypeOf.invoke(readerType));
            }

            if (reason != null) {
                event.put("reason", reason);
            }


            if (device != null) {
                event.put("name", device.getName());
                // rssi is a short, widened to long for the JSON value.
                event.put("rssi", (long) device.getRssi());
                // "color" receives LIGHT, DARK, OCEAN or an empty string from powerStateName, and
                // "powerState" receives ON or OFF from colorName; each key holds whatever its
                // helper returns.
                event.put("color", powerStateName(device));
                event.put("powerState", colorName(device));
            }


            analytics.track(new AnalyticsEvent("CardReader", "Pairing", category, action, event));
        } catch (Throwable thrown) {
            // Any failure from building or tracking the event propagates unchanged, checked
            // exceptions included, even though the method declares none.
            throw rethrow(thrown);
        }
    }

    /**
     * Bit 4 clears readerType, bit 8 clears reason and bit 16 clears device; other bits and obj
     * are not read. For example, flags 24 = 8 + 16 keeps only the reader, and 28 = 4 + 8 + 16
     * sends just the action and category.
     */
    public static void sendEventDefaults(AnalyticsPairingTracker tracker, String action, String category, MirivoModel readerType, String reason, Device device, int flags, Object obj) {
        if ((flags & 4) != 0) {
            readerType = null;
        }
        if ((flags & 8) != 0) {
            reason = null;
        }

        if ((flags & 16) != 0) {
            device = null;
        }
        tracker.sendEvent(action, category, readerType, reason, device);
    }

    private final String colorName(Device device) {
        return device.isPowerOn() ? "ON" : "OFF";
    }

    private final String powerStateName(Device device) {
        String str;
        DeviceColor color = device.getColor();
        // Unknown maps to an empty string, which is still written under "color"; a constant not
        // listed here throws NoWhenBranchMatchedException.
        switch (color) {
            case Unknown:
                str = "";
                break;

            case White:
                str = "LIGHT";
                break;

            case Black:
                str = "DARK";
                break;

            case Ocean:
                str = "OCEAN";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return str;
    }

    /**
     * Each check below runs on its own, so a SelectModelState to ScanningState step emits
     * ClickedStartScanning first and then ViewedScanning.
     */
    @Override
    public void onStateChanged(PairingState from, PairingState to) {

        if (!(from instanceof SelectModelState) && (to instanceof SelectModelState)) {
            sendEventDefaults(this, "ViewedWizard", "Wizard", null, null, null, 28, null);
        }

        if ((from instanceof SelectModelState) && (to instanceof ScanningState)) {
            sendEventDefaults(this, "ClickedStartScanning", "Scanning", ((ScanningState) to).getReader(), null, null, 24, null);
        }

        if ((from instanceof StartPairingModeState) && (to instanceof ScanningState)) {
            sendEventDefaults(this, "ClickedStartScanning", "Scanning", ((ScanningState) to).getReader(), null, null, 24, null);
        }

        // Fires only on entry into scanning, so updates that stay within ScanningState do not
        // repeat it.
        if (!(from instanceof ScanningState) && (to instanceof ScanningState)) {
            sendEventDefaults(this, "ViewedScanning", "Scanning", ((ScanningState) to).getReader(), null, null, 24, null);
        }

        // A scan update reports at most one FoundDevice per transition: the first device in the
        // new list whose raw name and power state match no device in the old list. With an old
        // list [A on] and a new list [A on, A off, B on], "A off" is reported and "B on" is not.
        if ((from instanceof ScanningState) && (to instanceof ScanningState)) {
            ScanningState scanning = (ScanningState) to;
            Iterator<Device> iterator = scanning.getBond().iterator();
            Object existing;
            // first device with no match (same raw name and power state) in the previous list
            while (true) {
                if (!iterator.hasNext()) {
                    existing = null;
                    break;
                }

                existing = iterator.next();
                Device curr = (Device) existing;
                List<Device> list = ((ScanningState) from).getBond();
                boolean exists = false;

                // An empty previous list leaves exists false, so the first device of the new list
                // is reported.
                if (!list.isEmpty()) {
                    Iterator<Device> listIterator = list.iterator();
                    Device bond;
                    while (true) {
                        if (!listIterator.hasNext()) {
                            break;
                        }
                        bond = listIterator.next();
                        // areEqual treats two null raw names as equal and does not throw on null.
                        if ((Intrinsics.areEqual(bond.getRawName(), curr.getRawName())) && (bond.isPowerOn() == curr.isPowerOn())) {
                            exists = true;
                            break;
                        }

                    }

                }

                if (!exists) {
                    break;
                }
            }

            // existing is null when every new device was already present or the new list is empty,
            // and then no event is sent.
            Device device = (Device) existing;
            if (device != null) {
                sendEventDefaults(this, "FoundDevice", "Scanning", scanning.getReader(), null, device, 8, null);
            }
        }

        // Leaving scanning for bond checking, pairing mode or model loading is recorded as
        // ExitedScanning with reason "Cancelled"; flags 16 keep both the reader and the reason.
        if (!(from instanceof ScanningState) || (!(to instanceof CheckingBondStatusState) && !(to instanceof StartPairingModeState) && !(to instanceof LoadingModelsState))) {
        } else {
            sendEventDefaults(this, "ExitedScanning", "Scanning", ((ScanningState) from).getReader(), "Cancelled", null, 16, null);
        }

        if (!(from instanceof ScanningState) || !(to instanceof RequirementsDeniedState)) {
        } else {
            String reason;
            // Only the first unmet requirement becomes the reason; first() throws
            // NoSuchElementException if the list is empty.
            switch ((CardOption) kotlin.collections.CollectionsKt.first(((RequirementsDeniedState) to).getRequirements())) {
                case FineLocationPermission:
                    reason = "MissingPermission";
                    break;
                case LocationEnabled:
                    reason = "LocationDisabled";
                    break;
                case BluetoothEnabled:
                    reason = "BluetoothDisabled";
                    break;
                case BluetoothPermission:
                    reason = "BluetoothPermission";
                    break;
                case Authentication:
                    reason = "Authentication";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            sendEventDefaults(this, "ExitedScanning", "Scanning", ((ScanningState) from).getReader(), reason, null, 16, null);
        }

        // Only the step from CheckingBondStatusState counts as bonding started; entering
        // BondingState from any other state sends nothing here.
        if ((from instanceof CheckingBondStatusState) && (to instanceof BondingState)) {
            sendEventDefaults(this, "ViewedBondingStarted", "Bonding", ((BondingState) to).getReader(), null, null, 24, null);
        }

        if (!(from instanceof ConfirmCodeState) && (to instanceof ConfirmCodeState)) {
            sendEventDefaults(this, "ViewedConfirmCode", "Bonding", ((ConfirmCodeState) to).getReader(), null, null, 24, null);
        }

        if ((from instanceof ConfirmCodeState) && (to instanceof ConfirmCodeOnReaderState)) {
            sendEventDefaults(this, "ClickedConfirmOnPhone", "Bonding", ((ConfirmCodeOnReaderState) to).getReader(), null, null, 24, null);
        }

        if ((from instanceof ConfirmCodeOnReaderState) && (to instanceof FinalizingBondingState)) {
            sendEventDefaults(this, "ClickedConfirmOnReader", "Bonding", ((FinalizingBondingState) to).getReader(), null, null, 24, null);
        }

        if (!(from instanceof FinalizingBondingState) && (to instanceof FinalizingBondingState)) {
            sendEventDefaults(this, "ViewedBondingFinalizing", "Bonding", ((FinalizingBondingState) to).getReader(), null, null, 24, null);
        }

        if (!(from instanceof AdvertisingStopNeededState) && (to instanceof AdvertisingStopNeededState)) {
            sendEventDefaults(this, "ViewedAdvertisingStopNeeded", "Bonding", ((AdvertisingStopNeededState) to).getReader(), null, null, 24, null);
        }

        if (!(from instanceof BondSuccessState) && (to instanceof BondSuccessState)) {
            // The reader type comes from the bonded device's model, not from a getReader() call.
            sendEventDefaults(this, "ViewedBondingFinished", "Bonding", ((BondSuccessState) to).getDevice().getModel(), null, null, 24, null);
        }

        if (!(from instanceof BondFailedState) && (to instanceof BondFailedState)) {
            BondFailedState failed = (BondFailedState) to;
            String str;
            // Maps the reason by its ordinal, so the strings depend on the declaration order of
            // that enum's constants; an ordinal above 8 throws NoWhenBranchMatchedException.
            switch (failed.getReason().ordinal()) {
                case 0:
                    str = "Canceled";
                    break;
                case 1:
                    str = "Failed";
                    break;
                case 2:
                    str = "TransportError";
                    break;
                case 3:
                    str = "HardwareError";
                    break;
                case 4:
                    str = "CodeRejected";
                    break;
                case 5:
                    str = "Timeout";
                    break;
                case 6:
                    str = "InvalidPublicKey";
                    break;
                case 7:
                    str = "InvalidNonce";
                    break;
                case 8:
                    str = "NoEncryption";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            // Flags 16 keep both the reader and the mapped reason string.
            sendEventDefaults(this, "ViewedBondingFailed", "Bonding", failed.getReader(), str, null, 16, null);
        }

        if (!(from instanceof InfoState) && (to instanceof InfoState)) {
            sendEventDefaults(this, "ViewedHelpView", "HelpView", null, null, null, 28, null);
        }


    }

    // Rethrows a checked exception unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
