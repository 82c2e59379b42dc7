package method;

import java.util.Map;

import app.auth.model.PaymentType;
import app.auth.model.Range;
import app.auth.model.ServiceConfig;
import app.auth.model.UserConfig;
import app.core.AuthClient;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;

import payments.PaymentRepository;

/**
 * Builds the amount check for one payment type from the signed-in merchant's transaction
 * limits: an amount outside the type's range in the merchant's currency is refused; a type with
 * no range set takes any amount.
 */
public final class PaymentMethodFactory {

    private PaymentMethodFactory() {
    }

    public static PaymentRepository create(PaymentRepository.Companion companion, final PaymentType type, final AuthClient client) {
        return new PaymentRepository() {
            @Override
            public LookupResult lookup(long amount) {
                Result<UserConfig, Throwable> user = client.getCurrentUser();
                if (!(user instanceof Success)) {
                    return LookupResult.Failure.Unauthenticated.INSTANCE;
                }
                UserConfig config = ((Success<UserConfig, Throwable>) user).getValue();
                if (config == null || config.getUserInfo() == null) {
                    return LookupResult.Failure.Unauthenticated.INSTANCE;
                }
                ServiceConfig limits = config.getTransactionConfig();
                Map<String, Range> byType = limits == null || limits.getGroups() == null ? null : limits.getGroups().get(config.getUserInfo().getCurrency());
                Range range = byType == null ? null : byType.get(type.name());
                if (range != null && range.getFrom() != null && amount < range.getFrom()) {
                    return new LookupResult.Failure.BelowMinimum(range.getFrom());
                }
                if (range != null && range.getTo() != null && amount > range.getTo()) {
                    return new LookupResult.Failure.AboveMaximum(range.getTo());
                }
                return LookupResult.Found.INSTANCE;
            }
        };
    }
}
