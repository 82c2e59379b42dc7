/*
 * Applies a tip to a payment transaction using the card profile's gratuity config, and reports the
 * result as a PaymentProcessor.ProcessResult. With no gratuity config the transaction comes back
 * Unchanged. With no tip it gets an AutoOption that keeps the original amount and has a zero tip
 * outcome. Otherwise the gratuity type turns the tip into a new total and a tip part, the checker
 * rates the tip, and its verdict picks the result; each result holds the original transaction as
 * next.
 */
package app.payment;

import app.tipping.PaymentConfig;
import gratuity.Gratuity;
import gratuity.GratuityChecker;
import kotlin.NoWhenBranchMatchedException;

public final class DefaultPaymentProcessor implements PaymentProcessor {
    private final GratuityChecker processor;

    public DefaultPaymentProcessor(GratuityChecker gratuityChecker) {
        this.processor = gratuityChecker;
    }

    @Override
    public PaymentProcessor.ProcessResult process(PaymentTransaction paymentTransaction, Long tip) {
        PaymentConfig.GratuityConfig gratuity = paymentTransaction.getCardProfile().getGratuity();
        if (gratuity == null) {
            return new PaymentProcessor.ProcessResult.Unchanged(paymentTransaction);
        }
        if (tip == null) {
            return new PaymentProcessor.ProcessResult.AutoOption(paymentTransaction.withAmountAndTerminal(paymentTransaction.getLimit(), new TransactionOutcome.AmountOutcome(0L)), paymentTransaction);
        }
        // New total amount including the tip
        Gratuity type = gratuity.getType();
        long limit;
        // Total treats the tip as the new total, so an amount of 1000 with a tip of 1200 gives
        // 1200 and a tip part of 200. Extra adds the tip, so 1000 + 150 gives 1150 with a tip part
        // of 150.
        if (type instanceof Gratuity.Total) {
            limit = tip;
        } else if (type instanceof Gratuity.Extra) {
            limit = paymentTransaction.getLimit() + tip;
        } else if (type instanceof Gratuity.Percent) {
            // Percent uses integer division: an amount of 999 with a tip of 15 gives 999 +
            // 14985/100 = 999 + 149 = 1148.
            limit = paymentTransaction.getLimit() + (paymentTransaction.getLimit() * tip) / 100;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        // Tip part of the total amount
        Gratuity type2 = gratuity.getType();
        long tipAmount;
        if (type2 instanceof Gratuity.Total) {
            tipAmount = tip - paymentTransaction.getLimit();
        } else if (type2 instanceof Gratuity.Extra) {
            tipAmount = tip;
        } else if (type2 instanceof Gratuity.Percent) {
            tipAmount = (paymentTransaction.getLimit() * tip) / 100;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        // The checker gets the raw tip and the original amount, not the computed total; a null
        // verdict leaves the transaction unchanged.
        GratuityChecker.Validity check = this.processor.check(gratuity.getType(), tip, paymentTransaction.getLimit(), gratuity.getAmount());
        if (check == null) {
            return new PaymentProcessor.ProcessResult.Unchanged(paymentTransaction);
        }
        switch (check) {
            // Skipped yields the same AutoOption as a null tip: the original amount with a zero
            // tip outcome.
            case Skipped:
                return new PaymentProcessor.ProcessResult.AutoOption(paymentTransaction.withAmountAndTerminal(paymentTransaction.getLimit(), new TransactionOutcome.AmountOutcome(0L)), paymentTransaction);
            // TooLow and TooHigh carry the computed total, not the tip part, and leave the
            // transaction untouched.
            case TooLow:
                return new PaymentProcessor.ProcessResult.Capped(limit, paymentTransaction);
            case TooHigh:
                return new PaymentProcessor.ProcessResult.Limited(limit, paymentTransaction);
            case Valid:
                return new PaymentProcessor.ProcessResult.ChosenOption(paymentTransaction.withAmountAndTerminal(limit, new TransactionOutcome.AmountOutcome(tipAmount)), paymentTransaction);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
