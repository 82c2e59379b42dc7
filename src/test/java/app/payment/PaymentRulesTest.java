package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.auth.model.Currency2;
import app.auth.model.Range;
import app.auth.model.TransactionConfig;
import app.auth.model.UserConfig;
import app.cardreader.Translator;
import app.state2.MutableState;
import app.tipping.PaymentConfig;
import gratuity.Gratuity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import threads.Scheduler;

/** The rules a card payment rests on: the account's amount limits and the tip a buyer chooses. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    private static PaymentTransaction payment(long amount, PaymentConfig config) {
        return new PaymentRequest(UUID.randomUUID(), amount, Currency.getInstance("EUR"),
                new PaymentExtras.Builder("ticket-1").build(), config, TransactionOutcome.PendingOutcome.INSTANCE,
                null, false, null, false, false, false, null, null, 768 | 4096 | 8192, null);
    }

    private static RecordProcessor.RecordResult check(long amount, List<RecordEntry> limits) {
        MutableState<UserConfig> user = MutableState.Companion.create(null, null);
        Translator translator = Translator.factory.createWithMap(RuntimeEnvironment.getApplication(),
                user, Collections.emptyMap(), Scheduler.Companion.getDefault());
        return new LimitChecker(translator).processRecords(payment(amount, null), limits);
    }

    @Test
    public void amountsOutsideTheAccountLimitsAreRefused() {
        Map<String, Range> emv = Map.of("EMV", new Range(100L, 5000L, null));
        List<RecordEntry> limits = LimitListBuilder.buildLimitList(
                new TransactionConfig(Map.of(Currency2.EUR, emv), 0L, Collections.emptySet()));

        assertTrue(check(5000, limits) instanceof RecordProcessor.RecordResult.Empty);
        PaymentError high = ((RecordProcessor.RecordResult.Failure) check(5001, limits)).getError();
        assertTrue(high instanceof PaymentError.AboveMaximum);
        PaymentError low = ((RecordProcessor.RecordResult.Failure) check(99, limits)).getError();
        assertTrue(low instanceof PaymentError.BelowMinimum);
        PaymentError none = ((RecordProcessor.RecordResult.Failure) check(500, Collections.emptyList())).getError();
        assertTrue(none instanceof PaymentError.EmptyConfiguration);
    }

    @Test
    public void aTipIsAddedWhenTippingIsOnAndCheckedAgainstItsLimit() {
        PaymentConfig.GratuityConfig extra = new PaymentConfig.GratuityConfig(Gratuity.Extra.instance, true, true, "tip", 20, false);
        PaymentConfig tipping = new PaymentConfig(Currency.getInstance("EUR"), Collections.emptyList(), true, null, extra);
        PaymentProcessor processor = PaymentProcessor.Ignored.INSTANCE.getNext();

        PaymentProcessor.ProcessResult chosen = processor.process(payment(1000, tipping), 150L);
        PaymentTransaction tipped = ((PaymentProcessor.ProcessResult.ChosenOption) chosen).getAdjusted();
        assertEquals(1150, tipped.getAmount());
        assertEquals(150, ((TransactionOutcome.AmountOutcome) tipped.getOutcome()).getAmount());

        // 20 % of 1000 is the most the buyer may add
        assertTrue(processor.process(payment(1000, tipping), 201L) instanceof PaymentProcessor.ProcessResult.Limited);
        // tipping off: the payment stays as it is
        PaymentConfig off = new PaymentConfig(Currency.getInstance("EUR"), Collections.emptyList(), true, null, null);
        assertTrue(processor.process(payment(1000, off), 150L) instanceof PaymentProcessor.ProcessResult.Unchanged);
    }
}
