package device;

import android.content.Context;

import app.auth.model.UserConfig;
import app.core.AuthClient;

import com.zalsavel.android.core.data.result.ResultKt;

import payment.PaymentProvider;

public final class ConnectorFactory {

    private ConnectorFactory() {
    }

    public static Connector create(Connector.Companion companion, PaymentProvider provider, AuthClient client, Context context) {
        return new Connector() {
            @Override
            public String getId() {
                UserConfig user = ResultKt.getOrNull(client.getCurrentUser());
                return user == null ? null : user.getUserInfo().getOrganizationUuid();
            }

            @Override
            public String getToken() {
                return null;
            }
        };
    }
}
