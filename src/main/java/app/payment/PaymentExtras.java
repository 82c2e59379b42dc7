package app.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller's reference of a card payment and its extra key/value texts. Built with Builder,
 * passed to the payment screen as a parcelable, and sent with each backend request.
 */
public final class PaymentExtras implements CardInfo, Parcelable {
    private final String reference;
    private final Map<String, String> extras;

    private PaymentExtras(String reference, Map<String, String> extras) {
        this.reference = reference;
        this.extras = extras;
    }

    public final String getReference() {
        return this.reference;
    }

    public final String getExtra(String key) {
        return this.extras.get(key);
    }

    /**
     * A copy whose extras also hold the backend's session token and status of details.
     */
    public final PaymentExtras withDetails(PaymentSessionDetails details) {
        Map<String, String> copy = new LinkedHashMap<>(this.extras);
        copy.put("paymentSessionToken", details.getPaymentSessionToken());
        copy.put("status", details.getStatus());
        return new PaymentExtras(this.reference, copy);
    }

    @Override
    public final PaymentExtras withTerminalId(String terminalId) {
        Map<String, String> copy = new LinkedHashMap<>(this.extras);
        copy.put("terminalId", terminalId);
        return new PaymentExtras(this.reference, copy);
    }

    @Override
    public void writeTo(JSONObject references) throws JSONException {
        references.put("REFERENCE", this.reference);
        for (Map.Entry<String, String> e : this.extras.entrySet()) {
            references.put(e.getKey(), e.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.reference);
        out.writeInt(this.extras.size());
        for (Map.Entry<String, String> e : this.extras.entrySet()) {
            out.writeString(e.getKey());
            out.writeString(e.getValue());
        }
    }

    public static final Creator<PaymentExtras> CREATOR = new Creator<PaymentExtras>() {
        @Override
        public PaymentExtras createFromParcel(Parcel in) {
            String reference = in.readString();
            Map<String, String> extras = new LinkedHashMap<>();
            for (int n = in.readInt(); n > 0; n--) {
                extras.put(in.readString(), in.readString());
            }
            return new PaymentExtras(reference, extras);
        }

        @Override
        public PaymentExtras[] newArray(int size) {
            return new PaymentExtras[size];
        }
    };

    @Override
    public String toString() {
        return "PaymentExtras(" + this.reference + ", " + this.extras + ')';
    }

    public static final class Builder {
        private final String reference;
        private final Map<String, String> extras = new LinkedHashMap<>();

        public Builder(String reference) {
            this.reference = reference;
        }

        public final Builder put(String key, String value) {
            this.extras.put(key, value);
            return this;
        }

        public final PaymentExtras build() {
            return new PaymentExtras(this.reference, new LinkedHashMap<>(this.extras));
        }
    }
}
