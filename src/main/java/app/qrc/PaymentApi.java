package app.qrc;

import com.zalsavel.android.core.data.result.Result;
import gb.w_2;
import java.util.Currency;
import payment.Coordinates;
import payment.Order;
import rb.l_2;

/**
 * No method returns a value. Each reports through its callback a Result holding either the call's
 * own state type or a Throwable.
 */
public interface PaymentApi {

    void fetchSession(String id, l_2<? super Result<? extends SessionResult, ? extends Throwable>, w_2> callback);

    void createCharge(Coordinates coordinates, l_2<? super Result<? extends Outcome, ? extends Throwable>, w_2> callback);

    void fetchProfile(String id, l_2<? super Result<? extends Verdict, ? extends Throwable>, w_2> callback);

    void fetchBalance(String id, long timestamp, l_2<? super Result<? extends BalanceResult, ? extends Throwable>, w_2> callback);

    void fetchOffer(String id, l_2<? super Result<? extends SessionState, ? extends Throwable>, w_2> callback);

    void createPurchase(Order order, Coordinates coordinates, Currency currency, l_2<? super Result<? extends PurchaseResult, ? extends Throwable>, w_2> callback);

    void fetchLimits(String id, l_2<? super Result<? extends RefundResult, ? extends Throwable>, w_2> callback);

    /**
     * DEFAULT points at the Companion singleton, which has no members of its own.
     */
    Companion DEFAULT = Companion.INSTANCE;

    public final class Companion {

        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
