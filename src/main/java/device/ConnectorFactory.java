package device;

import android.content.Context;

import app.core.AuthClient;

import payment.PaymentProvider;

public final class ConnectorFactory {

    private ConnectorFactory() {
    }

    public static Connector create(Connector.Companion companion, PaymentProvider provider, AuthClient client, Context context) {
        return new Connector() {
        };
    }
}
