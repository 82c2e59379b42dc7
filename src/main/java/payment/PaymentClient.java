package payment;

/**
 * The wallet-provider client that a refund ReasonProvider holds (app.refund2.ReasonProviderImpl).
 * Its callers call no member on it; app.payment.choice.ChoiceAction is the one the SDK hands in.
 */
public interface PaymentClient {
}
