package accessibility;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import app.auth.model.UserConfig;
import app.cardreader.ContrastScheme;
import app.cardreader.Translator;
import app.payment.AccessibilityState;
import app.payment.CardPrompt;
import app.payment.LimitKind;
import app.payment.MessageKeys;
import app.payment.PaymentError;
import app.payment.PaymentRequest;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.TransactionOutcome;
import app.state2.MutableState;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import threads.Scheduler;

/** The accessibility speech output of a payment state: the phrase spoken for each session state. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsAccessibilityManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> spoken = new ArrayList<>();
    private final PaymentsAccessibilityManager manager = (PaymentsAccessibilityManager) PaymentPresenter.FACTORY.create(context,
            new SpeechOutput() {
                @Override
                public void prepare(app.cardreader.AccessibilityMode mode, app.cardreader.ColorScheme item) {
                }

                @Override
                public void speak(long messageId, CharSequence text) {
                    spoken.add(text.toString());
                }

                @Override
                public String formatAmount(long amount) {
                    return String.valueOf(amount);
                }
            }, Scheduler.Companion.getDefault());

    private static PaymentTransaction payment(AccessibilityState mode) {
        return new PaymentRequest(UUID.randomUUID(), 1250L, Currency.getInstance("EUR"), null, null,
                TransactionOutcome.PendingOutcome.INSTANCE, null, false, CardPrompt.None, false, true, true, LimitKind.Unknown, mode);
    }

    private void show(PaymentSession.State state) {
        PaymentsAccessibilityManager.dispatchEvent(manager, new PaymentPresenter.PaymentEvent.TransactionsChanged(
                Collections.emptyList(), Collections.emptyList()));
        PaymentsAccessibilityManager.dispatchEvent(manager, new PaymentPresenter.PaymentEvent.TransactionChanged(state));
    }

    private static String cardinal(long n) {
        return "<say-as interpret-as=\"cardinal\">" + n + "</say-as>";
    }

    @Test
    public void presentCardInSpeechModeSpeaksTheAmountThenTheCardPrompt() {
        show(new PaymentSession.State.PresentCard(payment(new AccessibilityState.StoppedState(ContrastScheme.HighContrastWhiteOnBlack)),
                null, Collections.emptyList(), null));

        String amount = context.getString(MessageKeys.AMOUNT, context.getString(MessageKeys.eurMajorOther, cardinal(12))
                + " " + context.getString(MessageKeys.usdEurMinorOther, cardinal(50)));
        assertEquals(List.of("<speak>" + amount + " " + context.getString(MessageKeys.waitingForCardMessage) + "</speak>"), spoken);
    }

    @Test
    public void failedStateSpeaksCanceledForAUserCancelElseDeclinedAndNothingWithoutAMode() {
        Translator translator = Translator.factory.createWithMap(context, MutableState.Companion.<UserConfig>create(null, null),
                Collections.emptyMap(), Scheduler.Companion.getDefault());
        AccessibilityState highContrast = new AccessibilityState.StartedState(ContrastScheme.HighContrastBlackOnYellow);

        show(new PaymentSession.State.Failed(payment(highContrast), new PaymentError.CanceledByUser(translator)));
        show(new PaymentSession.State.Failed(payment(highContrast), new PaymentError.CurrencyNotSupported(translator)));
        show(new PaymentSession.State.Failed(payment(AccessibilityState.IdleState.INSTANCE), new PaymentError.CanceledByUser(translator)));

        assertEquals(List.of("<speak>" + context.getString(MessageKeys.canceledSpeech) + "</speak>",
                "<speak>" + context.getString(MessageKeys.declinedSpeech) + "</speak>"), spoken);
    }
}
