/*
 * Turns tracker events into analytics events that carry a JSON payload. track sends each event
 * type to a private method with fixed category, feature, sub-feature and action strings. That
 * method calls a $default helper, whose bit mask nulls out unused arguments or puts a default
 * category in their place. The helper then calls sendPaymentEvent or sendReaderEvent, which builds
 * the JSON and hands it to the EventTracker. JSON errors are rethrown unchecked, and an unmatched
 * event, connection state or entry mode throws NoWhenBranchMatchedException.
 */
package payment.tracking;

import analytics.AnalyticsEvent;
import analytics.EventTracker;
import app.payment.CardType;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;
import app.payment.TransactionResult;
import kotlin.NoWhenBranchMatchedException;
import printer.link.ConnectionState;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentTracker implements Tracker {
    private final EventTracker analytics;

    public PaymentTracker(EventTracker analytics) {
        this.analytics = analytics;
    }

    private final void trackBuyReaderWizard() {
        // Mask 49 is 1 + 16 + 32: the category becomes "CardReader" and the reader and count
        // become null, so the payload holds only sdkVersion.
        sendReaderEventDefaults$default(this, null, "Pairing", "Wizard", "ClickedBuyReader", null, null, 49, null);
    }

    private final void trackBuyReaderHelp() {
        sendReaderEventDefaults$default(this, null, "Pairing", "HelpView", "ClickedBuyReader", null, null, 49, null);
    }

    private final void trackPaymentCancelled(PaymentTransaction payment) {
        // Mask 96 is 32 + 64, which nulls the reader and the entry mode and keeps the reason. The
        // payload therefore has sdkVersion, the payment fields and reason "PinCancelledInApp".
        sendPaymentEventDefaults$default(this, "Payments", "Card", "Background", "CancelledByUser", payment, null, null, "PinCancelledInApp", 96, null);
    }

    private final void trackContactSupport() {
        sendReaderEventDefaults$default(this, null, "Pairing", "HelpView", "ClickedContactSupport", null, null, 49, null);
    }

    private final void trackCardErased(PaymentTransaction payment, ReaderInfo reader) {
        // Mask 192 is 64 + 128, which nulls the entry mode and the reason and keeps the reader, so
        // the reader fields are added when the reader is non-null.
        sendPaymentEventDefaults$default(this, "Payments", "Card", "Card", "ErasedSignature", payment, reader, null, null, 192, null);
    }

    private final void trackForgetReader(ConnectionState reader) {
        // Mask 33 is 1 + 32: the category becomes "CardReader", the count becomes null and the
        // reader is kept.
        sendReaderEventDefaults$default(this, null, "Settings", "ForgetPopup", "ClickedForgetReader", reader, null, 33, null);
    }

    private final void trackForgetPopupViewed(ConnectionState reader) {
        sendReaderEventDefaults$default(this, null, "Settings", "ForgetPopup", "ViewedForgetPopup", reader, null, 33, null);
    }

    private final void trackReaderDetailsViewed(ConnectionState reader) {
        sendReaderEventDefaults$default(this, null, "Settings", "ReaderDetails", "ViewedReaderDetails", reader, null, 33, null);
    }

    private final void trackReaderListViewed(List<? extends ConnectionState> readers) {
        // Mask 17 is 1 + 16: the category becomes "CardReader" and the reader becomes null, so
        // only sdkVersion and readersCount, the list size, are sent.
        sendReaderEventDefaults$default(this, null, "Settings", "ReaderList", "ViewedReaderList", null, readers.size(), 17, null);
    }

    private final void addReaderInfo(JSONObject json, ReaderInfo reader) throws JSONException {
        // The reader type is the model's package name for the reader's capabilities, not a fixed
        // string.
        json.put("readerType", reader.getModel().packageNameFor(reader.getCapabilities()));
        json.put("readerVersion", reader.getStatus().getSoftwareVersionName());
        json.put("serialNumber", reader.getSerialNumber());
    }

    private final void addPaymentInfo(JSONObject json, TransactionResult payment) throws JSONException {
        json.put("paymentSessionId", payment.getUuid());
        // putOpt skips the key when the reference is null, whereas the other keys here are written
        // with put.
        json.putOpt("reference", payment.getData().getReference());
        json.put("amount", payment.getLimit());
    }

    private final void sendPaymentEvent(String category, String feature, String subFeature, String action, PaymentTransaction payment, ReaderInfo reader, CardType entryMode, String reason) {
        try {
            JSONObject data = new JSONObject();
            // Every payment payload starts with the same fixed sdkVersion string.
            data.put("sdkVersion", "1.32.0");
            addPaymentInfo(data, payment);
            // Optional parts are left out of the payload when null, so a reader-less event simply
            // has no readerType, readerVersion or serialNumber keys.
            if (reader != null) {
                addReaderInfo(data, reader);
            }
            if (entryMode != null) {
                data.put("entryMode", entryModeName(entryMode));
            }
            if (reason != null) {
                data.put("reason", reason);
            }
            this.analytics.track(new AnalyticsEvent(category, feature, subFeature, action, data));
        } catch (JSONException e) {
            // sneakyThrow throws the original JSONException itself; the throw keyword only tells
            // the compiler that this path ends here.
            throw sneakyThrow(e);
        }
    }

    private final void sendReaderEvent(String category, String feature, String subFeature, String action, ConnectionState reader, Integer readersCount) {
        try {
            JSONObject data = new JSONObject();
            data.put("sdkVersion", "1.32.0");
            if (reader != null) {
                // The reader fields come from the ConnectionState's device, and the
                // connectionState key records which of the three known states it is in.
                data.put("readerType", reader.getDevice().getModel().packageNameFor(reader.getDevice().getCapabilities()));
                data.put("serialNumber", reader.getDevice().getSerial());
                data.put("connectionState", connectionStateName(reader));
            }
            if (readersCount != null) {
                data.put("readersCount", readersCount.intValue());
            }
            this.analytics.track(new AnalyticsEvent(category, feature, subFeature, action, data));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Bits 32, 64 and 128 null out the reader, the entry mode and the reason. The category,
     * feature, sub-feature, action and payment always pass through unchanged, and marker is not
     * read.
     */
    public static void sendPaymentEventDefaults$default(PaymentTracker paymentTracker, String category, String feature, String subFeature, String action, PaymentTransaction payment, ReaderInfo reader, CardType entryMode, String reason, int mask, Object marker) {
        paymentTracker.sendPaymentEvent(category, feature, subFeature, action, payment, (mask & 32) != 0 ? null : reader, (mask & 64) != 0 ? null : entryMode, (mask & 128) != 0 ? null : reason);
    }

    public static void sendReaderEventDefaults$default(PaymentTracker paymentTracker, String category, String feature, String subFeature, String action, ConnectionState reader, Integer readersCount, int mask, Object marker) {
        // Bit 1 replaces category with "CardReader", bit 16 nulls the reader and bit 32 nulls
        // readersCount. The helper reads no other bits, and marker is not read.
        paymentTracker.sendReaderEvent((mask & 1) != 0 ? "CardReader" : category, feature, subFeature, action, (mask & 16) != 0 ? null : reader, (mask & 32) != 0 ? null : readersCount);
    }

    /**
     * Maps each known connection state subtype to an uppercase name; any other subtype throws.
     */
    private final String connectionStateName(ConnectionState state) {
        if (state instanceof ConnectionState.Disconnected) {
            return "DISCONNECTED";
        }
        if (state instanceof ConnectionState.Sleeping) {
            return "SLEEPING";
        }
        if (state instanceof ConnectionState.Connected) {
            return "CONNECTED";
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Maps chip to "EMV", magstripe to "MAGSTRIPE" and contactless to "CONTACTLESS_EMV"; any other
     * constant throws.
     */
    private final String entryModeName(CardType mode) {
        switch (mode) {
            case Chip:
                return "EMV";
            case Magstripe:
                return "MAGSTRIPE";
            case Contactless:
                return "CONTACTLESS_EMV";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    @Override // payment.tracking.Tracker
    public void track(Event event) {
        // Events that carry data are matched by type. BuyHelpClicked and ContactSupportClicked are
        // matched by equality with their singleton instance. A null event matches no branch and
        // throws NoWhenBranchMatchedException.
        if (event instanceof Event.BuyReaderClicked) {
            trackBuyReaderWizard();
        } else if (event instanceof Event.ReaderListViewed) {
            trackReaderListViewed(((Event.ReaderListViewed) event).getReaders());
        } else if (event instanceof Event.ReaderDetailsViewed) {
            trackReaderDetailsViewed(((Event.ReaderDetailsViewed) event).getReader());
        } else if (event instanceof Event.ForgetPopupViewed) {
            trackForgetPopupViewed(((Event.ForgetPopupViewed) event).getReader());
        } else if (event instanceof Event.ForgetReaderClicked) {
            trackForgetReader(((Event.ForgetReaderClicked) event).getReader());
        } else if (event instanceof Event.CardErased) {
            Event.CardErased cardErased = (Event.CardErased) event;
            trackCardErased(cardErased.getPayment(), cardErased.getReader());
        } else if (Intrinsics.areEqual(event, Event.BuyHelpClicked.instance)) {
            trackBuyReaderHelp();
        } else if (Intrinsics.areEqual(event, Event.ContactSupportClicked.instance)) {
            trackContactSupport();
        } else if (event instanceof Event.PaymentCancelled) {
            trackPaymentCancelled(((Event.PaymentCancelled) event).getPayment());
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    // Rethrows a checked exception unchanged, without declaring or wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and checks nothing at runtime, so the exception passed in
        // propagates unchanged.
        throw (T) thrown;
    }
}
