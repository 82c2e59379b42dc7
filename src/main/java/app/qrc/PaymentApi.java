/*
 * Declares the callback-based payment operations. Each takes its inputs and a callback that
 * receives a Result holding either that operation's own result type or a Throwable. The callbacks
 * return Unit, so they deliver results only through their argument.
 */
package app.qrc;

import com.zalsavel.android.core.data.result.Result;
import kotlin.Unit;
import java.util.Currency;
import payment.Coordinates;
import payment.Order;
import kotlin.jvm.functions.Function1;

public interface PaymentApi {

    void fetchSession(String id, Function1<? super Result<? extends SessionResult, ? extends Throwable>, Unit> callback);

    void createCharge(Coordinates coordinates, Function1<? super Result<? extends Outcome, ? extends Throwable>, Unit> callback);

    void fetchProfile(String id, Function1<? super Result<? extends Verdict, ? extends Throwable>, Unit> callback);

    void fetchBalance(String id, long timestamp, Function1<? super Result<? extends BalanceResult, ? extends Throwable>, Unit> callback);

    void fetchOffer(String id, Function1<? super Result<? extends SessionState, ? extends Throwable>, Unit> callback);

    /**
     * The only operation with several inputs: an order, coordinates and a Currency, answered with
     * a PurchaseResult.
     */
    void createPurchase(Order order, Coordinates coordinates, Currency currency, Function1<? super Result<? extends PurchaseResult, ? extends Throwable>, Unit> callback);

    void fetchLimits(String id, Function1<? super Result<? extends RefundResult, ? extends Throwable>, Unit> callback);

    /**
     * As an interface field this is implicitly public static final and always refers to the single
     * Companion instance, which declares no members of its own.
     */
    Companion DEFAULT = Companion.INSTANCE;

    public final class Companion {

        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
