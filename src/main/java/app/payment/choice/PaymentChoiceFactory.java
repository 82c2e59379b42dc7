package app.payment.choice;

import java.util.UUID;

import app.qrc.BalanceResult;
import app.qrc.PaymentApi;
import app.qrc.PaymentResponseMapper;
import app.qrc.SessionResult;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import logging.Logger;

import login.LoginHandler;

import okhttp3.OkHttpClient;

import payment.PaymentProvider;
import payment.Transaction;

/**
 * Builds the refund service of one provider over its QR-payment API; uuid is the refund's id,
 * sent as its idempotency key. A refund without an amount refunds the whole transaction.
 */
public final class PaymentChoiceFactory {

    private PaymentChoiceFactory() {
    }

    public static TransactionService create(TransactionService.Companion companion, LoginHandler login, PaymentProvider provider, UUID uuid, OkHttpClient client, Logger logger) {
        final PaymentApi api = PaymentResponseMapper.createAuthenticatedApi(PaymentApi.DEFAULT, provider, uuid, client, logger);
        return new TransactionService() {
            @Override
            public void load(String reference, final Function1<? super Transaction, Unit> onSuccess, final Function1<? super PaymentChoice, Unit> onError) {
                api.fetchSession(reference, new Function1<Result<? extends SessionResult, ? extends Throwable>, Unit>() {
                    @Override
                    public Unit invoke(Result<? extends SessionResult, ? extends Throwable> result) {
                        SessionResult session = result instanceof Success ? ((Success<? extends SessionResult, ? extends Throwable>) result).getValue() : null;
                        if (session instanceof SessionResult.Fetched) {
                            onSuccess.invoke(((SessionResult.Fetched) session).getPayload());
                        } else if (session instanceof SessionResult.Created) {
                            onError.invoke(((SessionResult.Created) session).getPayload());
                        } else {
                            onError.invoke(new PaymentChoice.ManualChoice());
                        }
                        return Unit.INSTANCE;
                    }
                });
            }

            @Override
            public void start(String reference, String description, final GratuityChoice amountSource, final Function1<? super Transaction, Unit> onSuccess, final Function1<? super RefundOutcome, Unit> onError) {
                load(reference, new Function1<Transaction, Unit>() {
                    @Override
                    public Unit invoke(Transaction transaction) {
                        long amount = amountSource instanceof GratuityChoice.Gratuity ? ((GratuityChoice.Gratuity) amountSource).getAmount() : transaction.getAmount();
                        api.fetchBalance(transaction.getUuid(), amount, new Function1<Result<? extends BalanceResult, ? extends Throwable>, Unit>() {
                            @Override
                            public Unit invoke(Result<? extends BalanceResult, ? extends Throwable> result) {
                                BalanceResult refund = result instanceof Success ? ((Success<? extends BalanceResult, ? extends Throwable>) result).getValue() : null;
                                if (refund instanceof BalanceResult.Loaded) {
                                    onSuccess.invoke(((BalanceResult.Loaded) refund).getPayload());
                                } else if (refund instanceof BalanceResult.Updated) {
                                    onError.invoke(((BalanceResult.Updated) refund).getPayload());
                                } else {
                                    onError.invoke(new RefundOutcome.NetworkErrorOutcome());
                                }
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                }, new Function1<PaymentChoice, Unit>() {
                    @Override
                    public Unit invoke(PaymentChoice choice) {
                        onError.invoke(PaymentResponseMapper.toRefundOutcome(choice));
                        return Unit.INSTANCE;
                    }
                });
            }
        };
    }
}
