/*
 * Checks a transaction against per-currency EMV limits from a list of record entries, returning
 * the first failure found or RecordResult.Empty when every check passes. The checks run in a fixed
 * order: empty list, no entry for the transaction's currency code, no entry named EMV, missing
 * minimum, missing maximum, then amount above maximum and amount below minimum. Text for the two
 * amount failures is read from the Translator in device scope.
 */
package app.payment;

import app.cardreader.Translator;
import java.util.ArrayList;
import java.util.List;

public final class LimitChecker implements RecordProcessor {
    private final Translator resources;

    public LimitChecker(Translator resources) {
        this.resources = resources;
    }

    @Override
    public RecordResult processRecords(PaymentTransaction transaction, List<RecordEntry> records) {
        if (records.isEmpty()) {
            return new RecordResult.Failure(new PaymentError.EmptyConfiguration(this.resources));
        }

        // Filter records matching currency
        List<RecordEntry> filteredRecords = new ArrayList<>();
        for (RecordEntry entry : records) {
            // areEqual is null-safe, so an entry with a null label is skipped rather than failing.
            if (kotlin.jvm.internal.Intrinsics.areEqual(entry.getLabel(), transaction.getCurrency().getCurrencyCode())) {
                filteredRecords.add(entry);
            }
        }

        if (filteredRecords.isEmpty()) {
            return new RecordResult.Failure(new PaymentError.CurrencyNotSupported(this.resources));
        }

        // Find the first record named "EMV"
        RecordEntry emvRecord = null;
        // Only the first matching entry counts; a later EMV entry for the same currency is
        // ignored.
        for (RecordEntry entry : filteredRecords) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(entry.getName(), "EMV")) {
                emvRecord = entry;
                break;
            }
        }

        if (emvRecord == null) {
            return new RecordResult.Failure(new PaymentError.PaymentMethodNotSupported(this.resources));
        }

        // Get minimum amount
        Long minValue = emvRecord.getStartValue();
        // A start value of zero or below is treated as no minimum and fails, e.g. 0 gives
        // EmptyMinimumAmount even when the maximum is set.
        boolean hasMin = minValue > 0;
        Long minimum = hasMin ? minValue : null;
        if (minimum == null) {
            return new RecordResult.Failure(new PaymentError.EmptyMinimumAmount(this.resources));
        }
        long minAmount = minimum.longValue();

        // Get maximum amount
        Long maxValue = emvRecord.getEndValue();
        // Likewise an end value of zero or below fails, here as RequireBankVerification.
        boolean hasMax = maxValue > 0;
        Long maximum = hasMax ? maxValue : null;
        if (maximum == null) {
            return new RecordResult.Failure(new PaymentError.RequireBankVerification(this.resources));
        }
        long maxAmount = maximum.longValue();

        // Both bounds are inclusive and the maximum is tested first: with minimum 100 and maximum
        // 5000, amounts 100 and 5000 pass, while 5001 fails as AboveMaximum carrying 5000.
        if (transaction.getAmount() > maxAmount) {
            Translator translator = this.resources;
            Translator.TranslationScope scope = Translator.TranslationScope.Device;
            String upperTitle = translator.getString(scope, MessageKeys.ABOVE_MAXIMUM_TITLE);
            String upperMessage = resources.getString(scope, MessageKeys.ABOVE_MAXIMUM_MESSAGE);
            return new RecordResult.Failure(new PaymentError.AboveMaximum(upperTitle, upperMessage, maxAmount, transaction.getCurrency()));
        }

        if (transaction.getAmount() < minAmount) {
            Translator translator = this.resources;
            Translator.TranslationScope scope = Translator.TranslationScope.Device;
            String lowerTitle = translator.getString(scope, MessageKeys.BELOW_MINIMUM_TITLE);
            String lowerMessage = resources.getString(scope, MessageKeys.BELOW_MINIMUM_MESSAGE);
            return new RecordResult.Failure(new PaymentError.BelowMinimum(lowerTitle, lowerMessage, minAmount, transaction.getCurrency()));
        }

        return RecordResult.Empty.INSTANCE;
    }
}
