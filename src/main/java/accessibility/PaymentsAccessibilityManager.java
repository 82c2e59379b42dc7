/*
 * Turns payment-session progress into spoken or high-contrast accessibility prompts. The
 * subscription made in dispatch sends session-list changes to cardStateObserver. State changes of
 * each tracked session reach transactionObserver. Both observers wrap what they see in a
 * PaymentEvent, and applyAction folds it into one MutableState through reduce. Each time that
 * state is replaced, notifyStateChange moves transactionObserver from sessions that left the list
 * to sessions that joined it, then tells the SpeechOutput to reset, prepare or speak. The prompt
 * comes from the reader mode in the session's config (extractAccessibility), a step chosen by
 * mapToStep, a phrase-table lookup and SSML assembly.
 */
package accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.icu.text.PluralRules;

import accessibility.PaymentPresenter.PaymentEvent;
import accessibility.PaymentPresenter.PaymentStep;
import accessibility.PaymentPresenter.ViewState;

import app.cardreader.AccessibilityMode;
import app.cardreader.ContrastScheme;
import app.cardreader.ColorScheme;

import app.payment.CardType;
import app.payment.MessageKeys;
import app.payment.PaymentError;
import app.payment.TransactionResult;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderState;
import app.payment.TransactionsManager;

import app.state2.MutableState;
import app.state2.ValueListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import logging.Logger;

import threads.Scheduler;

public final class PaymentsAccessibilityManager implements PaymentPresenter {
    private final Context context;

    /**
     * Returned by getSpeechOutput. Every prepare, speak and formatAmount call in this class goes
     * through it.
     */
    private final SpeechOutput callbacks;

    /**
     * Passed to every subscribe call, so both observers are called back on this scheduler rather
     * than on the caller's thread.
     */
    private final Scheduler scheduler;

    /**
     * Starts at Initial. The only place it is replaced is state.update in applyAction, so every
     * transition passes through reduce and then reaches notifyStateChange through the callback
     * given at creation.
     */
    private final MutableState<ViewState> state;

    /**
     * Subscribed to the TransactionsManager state in dispatch. An Empty state is turned into a
     * TransactionsChanged with two empty lists, so the reducer treats it the same as having no
     * sessions.
     */
    private final ValueListener<TransactionsManager.State> cardStateObserver;

    /**
     * One listener instance is shared by all tracked sessions. notifyStateChange subscribes it to
     * sessions that join the list and removes it from sessions that leave, so its lifetime on each
     * session follows the list held in state.
     */
    private final ValueListener<PaymentSession.State> transactionObserver;

    public PaymentsAccessibilityManager(Context context, SpeechOutput callbacks, Scheduler scheduler) {
        // Function reference handed to MutableState as its change callback. invoke receives the
        // old and new ViewState and forwards them to notifyStateChange on the bound receiver,
        // which is the manager passed to the constructor.
        final class MutateFunction extends FunctionReferenceImpl implements Function2 {
            public MutateFunction(Object obj) {
                super(2, obj, PaymentsAccessibilityManager.class, "mutate", "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/payment/accessibility/PaymentsAccessibilityManager$State;Lcom/zalsavel/payments/android/payment/accessibility/PaymentsAccessibilityManager$State;)V", 0);
            }

            @Override
            public Object invoke(Object obj, Object obj2) {
                mutateState((ViewState) obj, (ViewState) obj2);
                return Unit.INSTANCE;
            }

            public final void mutateState(ViewState oldState, ViewState newState) {
                ((PaymentsAccessibilityManager) this.receiver).notifyStateChange(oldState, newState);
            }
        }
        // The callback captures this manager, so any later update can run notifyStateChange.
        // Because the start value is Initial, the first event always goes through reduceIdle.
        this.state = MutableState.Companion.create(ViewState.Initial.INSTANCE, new MutateFunction(this));
        this.cardStateObserver = new ValueListener<>() {

            @Override
            public void onChanged(TransactionsManager.State state) {
                TransactionsManager.State cardState = state;
                // Any State subclass other than Empty or HasTransaction produces no event, so the
                // reducer keeps its current state.
                if (cardState instanceof TransactionsManager.State.Empty) {
                    PaymentEvent cardStateChanged = new PaymentEvent.TransactionsChanged(CollectionsKt.emptyList(), CollectionsKt.emptyList());
                    dispatchEvent(PaymentsAccessibilityManager.this, cardStateChanged);
                } else if (cardState instanceof TransactionsManager.State.HasTransaction) {
                    TransactionsManager.State.HasTransaction hasTransaction = (TransactionsManager.State.HasTransaction)cardState;
                    // Active and completed transactions are both passed on, and the reducers read
                    // the list through getPrevious. The same conversion runs whenever the manager
                    // publishes a new value.
                    PaymentEvent cardStateChanged = new PaymentEvent.TransactionsChanged(hasTransaction.getActiveTransactions(), hasTransaction.getCompletedTransactions());
                    dispatchEvent(PaymentsAccessibilityManager.this, cardStateChanged);
                }
            }
        };
        this.transactionObserver = new ValueListener<>() {

            @Override
            public void onChanged(PaymentSession.State state) {
                // Because one listener serves every session, the event carries only the new
                // session state. It does not say which session sent it, so the latest update from
                // any tracked session decides the prompt.
                dispatchEvent(PaymentsAccessibilityManager.this, new PaymentEvent.TransactionChanged(state));
            }
        };
        this.context = context;
        this.callbacks = callbacks;
        this.scheduler = scheduler;
    }

    /**
     * Static bridge that the anonymous observers call to reach the private applyAction with an
     * explicit manager instance.
     */
    public static final void dispatchEvent(PaymentsAccessibilityManager paymentsAccessibilityManager, PaymentEvent paymentEvent) {
        paymentsAccessibilityManager.applyAction(paymentEvent);
    }

    private final void applyAction(final PaymentEvent action) {
        // Runs reduce on the value that update passes in, so the event is applied to the current
        // state rather than to a copy read earlier. It logs the old state, the new state and the
        // event at debug level, with a fresh logger on each call.
        final class Reducer extends Lambda<ViewState> implements Function1<ViewState, ViewState> {

            public Reducer() {
                super(1);
            }

            @Override
            public final ViewState invoke(ViewState oldState) {
                ViewState accessibilityState = reduce(oldState, action);
                Logger logger = Logger.Companion.create("PaymentsAccessibilityManager");
                StringBuilder sb = new StringBuilder();
                sb.append("State: ");
                sb.append(oldState);
                sb.append(" -> ");
                sb.append(accessibilityState);
                sb.append(": Action: ");
                sb.append(action);
                logger.debug(sb.toString());
                return accessibilityState;
            }
        }
        state.update(new Reducer());
    }

    @SuppressLint("NewApi")
    private final CharSequence buildAmountSpeech(PaymentTransaction result) {
        // Splits the amount into whole units and minor units by the currency's default fraction digits
        int divisor = (int)Math.pow(10.0, (double)result.getCurrency().getDefaultFractionDigits());
        // Example: an amount of 1250 with two default fraction digits gives divisor 100, whole 12
        // and fraction 50. With zero fraction digits the divisor is 1 and fraction is always 0.
        long amount = result.getAmount();
        long amountWhole = ((long)divisor);
        long whole = amount / amountWhole;
        long fraction = result.getAmount() % amountWhole;
        StringBuilder text = new StringBuilder();
        // The plural category comes from the device's default locale, not from the currency. The
        // currency table gives a category-to-resource-id map for whole units first and for minor
        // units second.
        PluralRules pluralRules = PluralRules.forLocale(Locale.getDefault());
        Pair<Map<String, Integer>, Map<String, Integer>> stringIntegerKeyValuePair = SpeechPhrasesKt.getCurrencyPluralTable().get(result.getCurrency());
        // For a currency missing from the table no amount is built. buildSpeechMessage then speaks
        // the step message alone.
        if(stringIntegerKeyValuePair == null){
            return null;
        }

        // A zero or negative whole part is skipped, so 50 minor units are spoken as minor units
        // only. An amount of 0 skips both parts and still returns the AMOUNT string around empty
        // text.
        if (whole > 0) {
            Map<String, Integer> firstPart = stringIntegerKeyValuePair.getFirst();
            // If the locale's category has no resource id for this currency, the whole amount is
            // dropped instead of speaking only part of it.
            Integer wholeId = firstPart.get(pluralRules.select(whole));
            if(wholeId == null){
                return null;
            }
            String formatted = getSpeechOutput().formatAmount(whole);
            // The whole part is formatted by the SpeechOutput and wrapped in an SSML say-as
            // cardinal tag. The result is then inserted as the argument of the plural resource.
            String pluralized = "<say-as interpret-as=\"cardinal\">" + formatted + "</say-as>";
            text.append(context.getString(wholeId, pluralized));
        }

        if (fraction > 0) {
            Map<String, Integer> secondPart = stringIntegerKeyValuePair.getSecond();
            Integer fractionId = secondPart.get(pluralRules.select(fraction));
            if(fractionId == null){
                return null;
            }
            // The minor part uses plain String.valueOf, so 5 minor units are read as 5, not 05,
            // before being inserted into their plural resource.
            String fractionText = "<say-as interpret-as=\"cardinal\">". concat(((String.valueOf(fraction)))) + "</say-as>";
            text.append(" ").append(context.getString(fractionId, fractionText));
        }

        // The whole and minor phrases, joined by a space when both exist, become the single
        // argument of the AMOUNT resource.
        return context.getString(MessageKeys.AMOUNT, text.toString());
    }

    private final Pair<Long, CharSequence> buildSpeechMessage(PaymentSession.State paymentTransaction, PaymentsAccessibilityManager.PaymentStep step, Map<PaymentsAccessibilityManager.PaymentStep, Integer> messageTable) {
        // If the step has no entry in messageTable, the method returns null, and createPromptState
        // turns that into Silence.
        Integer idResult = messageTable.get(step);
        if(idResult == null){
            return null;
        }

        int messageId = idResult;
        String messageStringResult = context.getString(messageId);

        // SSML document: optional spoken amount followed by the step message
        StringBuilder text = new StringBuilder();
        text.append("<speak>");
        // Only the WaitingForCard step with a PresentCard state prefixes the amount. In mapToStep
        // that step comes only from PresentCard with the first card prompt, so the amount precedes
        // the card request.
        if(step == PaymentStep.WaitingForCard && paymentTransaction instanceof PaymentSession.State.PresentCard){
            CharSequence amount = buildAmountSpeech(((PaymentSession.State.PresentCard) paymentTransaction).getResult());
            if(amount != null){
                text.append(amount);
                text.append(" ");
            }
        }
        String textResult = "</speak>";
        // Example of the result: a speak tag, then the amount phrase and a space if one was built,
        // then the step message and the closing tag.
        text.append(messageStringResult + textResult);

        Logger logger = Logger.Companion.create("PaymentsAccessibilityManager");
        StringBuilder sb = new StringBuilder();
        sb.append("Playing: ");
        sb.append(text);
        logger.debug(sb.toString());
        // The first element is the message resource id widened to long. createPromptState passes
        // it to Speaking as the durationMillis argument, and the second element becomes the spoken
        // text.
        return TuplesKt.to((long) messageId, text);
    }

    /**
     * Builds the next state from a session update while keeping the current session list. The
     * reader state taken from the session's config chooses between NotActive and a prompt state.
     */
    private final ViewState resolveAccessibilityStep(List<? extends PaymentSession> transactions, PaymentEvent.TransactionChanged action) {
        ViewState speaking;
        ReaderState accessibility = extractAccessibility(action.getTransaction());
        // A null reader state, which comes from the Initial session state, is treated like Idle
        // and ends accessibility prompts with NotActive.
        if (accessibility instanceof ReaderState.IdleState || accessibility == null) {
            speaking =  new ViewState.NotActive(transactions);
        } else {
            PaymentStep paymentStep;
            AccessibilityMode mode;
            ContrastScheme command;
            // A started reader selects HighContrast and a stopped reader selects Speech. Both keep
            // the reader's command so that SpeechOutput.prepare can use it later.
            if (accessibility instanceof ReaderState.StartedState) {
                paymentStep = mapToStep(action.getTransaction());
                mode = AccessibilityMode.HighContrast;
                command = ((ReaderState.StartedState)accessibility).getCommand();
            } else {
                if (!(accessibility instanceof ReaderState.StoppedState)) {
                    // Any other ReaderState subtype throws, so a new subtype needs its own branch
                    // here.
                    throw new NoWhenBranchMatchedException();
                }
                paymentStep = mapToStep(action.getTransaction());
                mode = AccessibilityMode.Speech;
                command = ((ReaderState.StoppedState)accessibility).getCommand();
            }

            speaking = createPromptState(paymentStep, transactions, mode, command, action.getTransaction());
        }

        return speaking;
    }

    /**
     * From Initial, a non-empty list moves to Initializing and an empty list to NotActive. A
     * TransactionChanged leaves the Initial instance unchanged.
     */
    private final ViewState reduceIdle(ViewState.Initial state, PaymentEvent event) {
        ViewState mutation = state;
        if (event instanceof PaymentEvent.TransactionsChanged) {
            PaymentEvent.TransactionsChanged changed = (PaymentEvent.TransactionsChanged) event;
            mutation = !changed.getPrevious().isEmpty() ? new ViewState.Initializing(changed.getPrevious()) : new ViewState.NotActive(changed.getPrevious());
        } else if (!(event instanceof PaymentEvent.TransactionChanged)) {
            // Any other event type throws.
            throw new NoWhenBranchMatchedException();
        }
        return mutation;
    }

    /**
     * Initializing waits for the first session update to decide between NotActive, Silence and
     * Speaking. List changes keep it Initializing while the list is non-empty.
     */
    private final ViewState reduceActive(ViewState.Initializing state, PaymentEvent action) {
        ViewState mutation;
        if (action instanceof PaymentEvent.TransactionsChanged) {
            PaymentEvent.TransactionsChanged cardStateChanged = (PaymentEvent.TransactionsChanged) action;
            mutation = !cardStateChanged.getPrevious().isEmpty() ? new ViewState.Initializing(cardStateChanged.getPrevious()) : (ViewState) new ViewState.NotActive(cardStateChanged.getPrevious());
        } else {
            if (!(action instanceof PaymentEvent.TransactionChanged)) {
                throw new NoWhenBranchMatchedException();
            }
            mutation = resolveAccessibilityStep(state.getItems(), (PaymentEvent.TransactionChanged) action);
        }

        return mutation;
    }

    private final ViewState reduceEmpty(ViewState.NotActive state, PaymentEvent action) {
        ViewState mutation;
        if (action instanceof PaymentEvent.TransactionsChanged) {
            // NotActive returns to Initializing only when its own list was empty and the new one
            // is not. Otherwise it stays NotActive with the new list. Example: [a] growing to [a,
            // b] stays NotActive, while [] growing to [a] becomes Initializing.
            if (state.getItems().isEmpty()) {
                PaymentEvent.TransactionsChanged cardStateChanged = (PaymentEvent.TransactionsChanged) action;
                if (!cardStateChanged.getPrevious().isEmpty()) {
                    return new ViewState.Initializing(cardStateChanged.getPrevious());
                }
            }
            mutation = new ViewState.NotActive(((PaymentEvent.TransactionsChanged) action).getPrevious());
        } else {
            if (!(action instanceof PaymentEvent.TransactionChanged)) {
                throw new NoWhenBranchMatchedException();
            }
            mutation = resolveAccessibilityStep(state.getItems(), (PaymentEvent.TransactionChanged) action);
        }

        return mutation;
    }

    /**
     * A list change keeps Silence and its mode and command but swaps in the new list. An empty
     * list ends prompts with NotActive.
     */
    private final ViewState reducePayment(ViewState.Silence param, PaymentEvent action) {
        ViewState mutation;
        if (action instanceof PaymentEvent.TransactionsChanged) {
            PaymentEvent.TransactionsChanged cardStateChanged = (PaymentEvent.TransactionsChanged) action;
            mutation = !cardStateChanged.getPrevious().isEmpty() ? new ViewState.Silence(cardStateChanged.getPrevious(), param.getMode(), param.getItem()) : (ViewState) new ViewState.NotActive(cardStateChanged.getPrevious());
        } else {
            if (!(action instanceof PaymentEvent.TransactionChanged)) {
                throw new NoWhenBranchMatchedException();
            }
            mutation = resolveAccessibilityStep(param.getItems(), (PaymentEvent.TransactionChanged) action);
        }

        return mutation;
    }

    /**
     * A list change keeps Speaking with the same text and durationMillis. notifyStateChange
     * compares texts, so the prompt is not spoken again just because the session list changed.
     */
    private final ViewState reduceFinal(ViewState.Speaking param, PaymentEvent action) {
        ViewState mutation;
        if (action instanceof PaymentEvent.TransactionsChanged) {
            PaymentEvent.TransactionsChanged cardStateChanged = (PaymentEvent.TransactionsChanged) action;
            mutation = !cardStateChanged.getPrevious().isEmpty() ? (ViewState)new ViewState.Speaking(cardStateChanged.getPrevious(), param.getMode(), param.getItem(), param.getDurationMillis(), param.getText()) : new ViewState.NotActive(cardStateChanged.getPrevious());
        } else {
            if (!(action instanceof PaymentEvent.TransactionChanged)) {
                throw new NoWhenBranchMatchedException();
            }
            mutation = resolveAccessibilityStep(param.getItems(), (PaymentEvent.TransactionChanged) action);
        }

        return mutation;
    }

    public final void notifyStateChange(ViewState oldState, ViewState newState) {
        List<? extends PaymentSession> oldTransactions;
        // The flag is true only when leaving Initial. It stops the NotActive reset below on the
        // very first transition, when nothing has been prepared yet.
        boolean hasTransactionsState = oldState instanceof ViewState.Initial;
        if (hasTransactionsState) {
            oldTransactions = CollectionsKt.emptyList();
        } else if (oldState instanceof ViewState.Initializing) {
            oldTransactions = ((ViewState.Initializing) oldState).getItems();
        } else if (oldState instanceof ViewState.NotActive) {
            oldTransactions = ((ViewState.NotActive) oldState).getItems();
        } else if (oldState instanceof ViewState.Silence) {
            oldTransactions = ((ViewState.Silence) oldState).getItems();
        } else {
            if (!(oldState instanceof ViewState.Speaking)) {
                throw new NoWhenBranchMatchedException();
            }
            oldTransactions = ((ViewState.Speaking) oldState).getItems();
        }
        List<? extends PaymentSession> newTransactions;
        if (newState instanceof ViewState.Initial) {
            newTransactions = CollectionsKt.emptyList();
        } else if (newState instanceof ViewState.Initializing) {
            newTransactions = ((ViewState.Initializing)newState).getItems();
        } else if (newState instanceof ViewState.NotActive) {
            newTransactions = ((ViewState.NotActive) newState).getItems();
        } else if (newState instanceof ViewState.Silence) {
            newTransactions = ((ViewState.Silence)newState).getItems();
        } else {
            if (!(newState instanceof ViewState.Speaking)) {
                throw new NoWhenBranchMatchedException();
            }
            newTransactions = ((ViewState.Speaking)newState).getItems();
        }
        // Sessions are compared with contains, which uses equals. A session present in both lists
        // keeps its existing subscription, so this diff never subscribes it a second time.
        ArrayList removed = new ArrayList();
        for (Object element : oldTransactions) {
            if (!newTransactions.contains((PaymentSession)element)) {
                removed.add(element);
            }
        }
        // Removal runs before the new subscriptions. A session that left the list stops feeding
        // transactionObserver before any session that joined starts.
        Iterator it = removed.iterator();
        while (it.hasNext())
            ((PaymentSession)it.next()).getState().removeObserver(transactionObserver);
        ArrayList added = new ArrayList();
        for (Object element2 : newTransactions) {
            if (!oldTransactions.contains((PaymentSession)element2)) {
                added.add(element2);
            }
        }
        Iterator it2 = added.iterator();
        while (it2.hasNext())
            ((PaymentSession)it2.next()).getState().subscribe(transactionObserver, scheduler);

        // Entering NotActive from Initializing, Silence or Speaking resets the output with
        // prepare(null, null). NotActive to NotActive and Initial to NotActive do not.
        if (newState instanceof ViewState.NotActive && !(oldState instanceof ViewState.NotActive) && !hasTransactionsState) {
            getSpeechOutput().prepare(null, null);
        } else if (newState instanceof ViewState.Silence) {
            // Silence prepares the output only when prompts start, that is from NotActive or
            // Initializing. Silence to Silence and Speaking to Silence leave the output as it is.
            if (oldState instanceof ViewState.NotActive || oldState instanceof ViewState.Initializing) {
                SpeechOutput speechOutput = getSpeechOutput();
                ViewState.Silence silenceState = (ViewState.Silence)newState;
                speechOutput.prepare(silenceState.getMode(), silenceState.getItem());
            }
        } else if (newState instanceof ViewState.Speaking) {
            boolean hasSpeakingState = oldState instanceof ViewState.Speaking;
            // Speaking prepares the output only when coming from Initial, Initializing or
            // NotActive. Coming from Silence or Speaking, the earlier preparation stays.
            if (!hasSpeakingState && !(oldState instanceof ViewState.Silence)) {
                SpeechOutput speechOutput2 = getSpeechOutput();
                ViewState.Speaking speakingState = (ViewState.Speaking)newState;
                speechOutput2.prepare(speakingState.getMode(), speakingState.getItem());
            }
            // Speaks on entry into Speaking, or when the text differs from the previous Speaking
            // text. Speaking to Speaking with equal text, as after a list change, stays quiet.
            if (!hasSpeakingState || !Intrinsics.areEqual(((ViewState.Speaking) oldState).getText(), ((ViewState.Speaking)newState).getText())) {
                SpeechOutput speechOutput3 = getSpeechOutput();
                ViewState.Speaking speakingState2 = (ViewState.Speaking)newState;
                speechOutput3.speak(speakingState2.getDurationMillis(), speakingState2.getText());
            }
        }
    }

    /**
     * Picks the reducer for the current state kind. Each reducer handles both event types and
     * returns either a new state or, from Initial, the same instance.
     */
    public final ViewState reduce(ViewState state, PaymentEvent action) {
        ViewState mutation;
        if (state instanceof ViewState.Initial) {
            mutation = reduceIdle((ViewState.Initial)state, action);
        } else if (state instanceof ViewState.Initializing) {
            mutation = reduceActive((ViewState.Initializing)state, action);
        } else if (state instanceof ViewState.NotActive) {
            mutation = reduceEmpty((ViewState.NotActive) state, action);
        } else if (state instanceof ViewState.Silence) {
            mutation = reducePayment((ViewState.Silence)state, action);
        } else {
            if (!(state instanceof ViewState.Speaking)) {
                throw new NoWhenBranchMatchedException();
            }
            mutation = reduceFinal((ViewState.Speaking)state, action);
        }
        return mutation;
    }

    /**
     * Returns null for the Initial session state. Every other listed state yields its
     * TransactionResult, whose config decides the ReaderState.
     */
    public final ReaderState extractAccessibility(PaymentSession.State method) {
        TransactionResult paymentTransaction;
        ReaderState readerState;
        if (Intrinsics.areEqual(method, PaymentSession.State.Initial.INSTANCE)) {
            readerState = null;
        } else {
            if (method instanceof PaymentSession.State.CheckingRequirements) {
                paymentTransaction = ((PaymentSession.State.CheckingRequirements)method).getResult();
            } else if (method instanceof PaymentSession.State.RequirementsDeniedState) {
                paymentTransaction = ((PaymentSession.State.RequirementsDeniedState)method).getResult();
            } else if (method instanceof PaymentSession.State.LoadingConfiguration) {
                paymentTransaction = ((PaymentSession.State.LoadingConfiguration)method).getResult();
            } else if (method instanceof PaymentSession.State.SearchingReaders) {
                paymentTransaction =((PaymentSession.State.SearchingReaders)method).getResult();
            } else if (method instanceof PaymentSession.State.AccessibilityConfiguration) {
                paymentTransaction = ((PaymentSession.State.AccessibilityConfiguration)method).getResult();
            } else if (method instanceof PaymentSession.State.ResultReceived) {
                // ResultReceived and RemoveCard expose their result through getPayment. All other
                // listed states use getResult.
                paymentTransaction = ((PaymentSession.State.ResultReceived)method).getPayment();
            } else if (method instanceof PaymentSession.State.Authorizing) {
                paymentTransaction = ((PaymentSession.State.Authorizing)method).getResult();
            } else if (method instanceof PaymentSession.State.Canceling) {
                paymentTransaction = ((PaymentSession.State.Canceling)method).getResult();
            } else if (method instanceof PaymentSession.State.CancelingAccessibilityMode) {
                paymentTransaction = ((PaymentSession.State.CancelingAccessibilityMode)method).getResult();
            } else if (method instanceof PaymentSession.State.CardPresented) {
                paymentTransaction = ((PaymentSession.State.CardPresented)method).getResult();
            } else if (method instanceof PaymentSession.State.Completed) {
                paymentTransaction = ((PaymentSession.State.Completed)method).getResult();
            } else if (method instanceof PaymentSession.State.ConfiguringAccessibility) {
                paymentTransaction = ((PaymentSession.State.ConfiguringAccessibility)method).getResult();
            } else if (method instanceof PaymentSession.State.Failed) {
                paymentTransaction = ((PaymentSession.State.Failed)method).getResult();
            } else if (method instanceof PaymentSession.State.StartingPayment) {
                paymentTransaction = ((PaymentSession.State.StartingPayment)method).getResult();
            } else if (method instanceof PaymentSession.State.NoReaderAvailable) {
                paymentTransaction = ((PaymentSession.State.NoReaderAvailable)method).getResult();
            } else if (method instanceof PaymentSession.State.SelectingApplication) {
                paymentTransaction =((PaymentSession.State.SelectingApplication)method).getResult();
            } else if (method instanceof PaymentSession.State.PinEntrance) {
                paymentTransaction =((PaymentSession.State.PinEntrance)method).getResult();
            } else if (method instanceof PaymentSession.State.InitializingReader) {
                paymentTransaction =((PaymentSession.State.InitializingReader)method).getResult();
            } else if (method instanceof PaymentSession.State.ActivatingAccessibilityMode) {
                paymentTransaction =((PaymentSession.State.ActivatingAccessibilityMode)method).getResult();
            } else if (method instanceof PaymentSession.State.PresentCard) {
                paymentTransaction = ((PaymentSession.State.PresentCard)method).getResult();
            } else if (method instanceof PaymentSession.State.ReaderRebooting) {
                paymentTransaction = ((PaymentSession.State.ReaderRebooting)method).getResult();
            } else if (method instanceof PaymentSession.State.ReaderUpdating) {
                paymentTransaction = ((PaymentSession.State.ReaderUpdating)method).getResult();
            } else if (method instanceof PaymentSession.State.RemoveCard) {
                paymentTransaction = ((PaymentSession.State.RemoveCard)method).getPayment();
            } else if (method instanceof PaymentSession.State.RequireSignature) {
                paymentTransaction = ((PaymentSession.State.RequireSignature)method).getResult();
            } else if (method instanceof PaymentSession.State.WaitingForGratuity) {
                paymentTransaction = ((PaymentSession.State.WaitingForGratuity)method).getResult();
            } else if (method instanceof PaymentSession.State.ReservingReader) {
                paymentTransaction = ((PaymentSession.State.ReservingReader)method).getResult();
            } else if (method instanceof PaymentSession.State.SelectInstallmentState) {
                paymentTransaction = ((PaymentSession.State.SelectInstallmentState)method).getResult();
            } else if (method instanceof PaymentSession.State.SelectingReader) {
                paymentTransaction = ((PaymentSession.State.SelectingReader)method).getResult();
            } else if (method instanceof PaymentSession.State.SelectingGratuity) {
                paymentTransaction = ((PaymentSession.State.SelectingGratuity)method).getResult();
            } else if (method instanceof PaymentSession.State.SelectingInstallment) {
                paymentTransaction = ((PaymentSession.State.SelectingInstallment)method).getResult();
            } else if (method instanceof PaymentSession.State.ApplicationSelected) {
                paymentTransaction = ((PaymentSession.State.ApplicationSelected)method).getResult();
            } else if (method instanceof PaymentSession.State.UpdateFailed) {
                paymentTransaction = ((PaymentSession.State.UpdateFailed)method).getResult();
            } else if (method instanceof PaymentSession.State.UploadingSignature) {
                paymentTransaction = ((PaymentSession.State.UploadingSignature)method).getResult();
            } else if (method instanceof PaymentSession.State.WaitingReaderConnected) {
                paymentTransaction = ((PaymentSession.State.WaitingReaderConnected)method).getResult();
            } else if (method instanceof PaymentSession.State.WaitingReaderTurnedOn) {
                paymentTransaction = ((PaymentSession.State.WaitingReaderTurnedOn)method).getResult();
            } else if (method instanceof PaymentSession.State.WakingUpReader) {
                paymentTransaction = ((PaymentSession.State.WakingUpReader)method).getResult();
            } else if (method instanceof PaymentSession.State.ConfirmingGratuity) {
                paymentTransaction = ((PaymentSession.State.ConfirmingGratuity)method).getResult();
            } else if (method instanceof PaymentSession.State.WaitingForCard) {
                paymentTransaction = ((PaymentSession.State.WaitingForCard)method).getResult();
            } else {
                if (!(method instanceof PaymentSession.State.WrongPin)) {
                    // An unlisted session state subtype throws here. Any new session state needs a
                    // branch both here and in mapToStep.
                    throw new NoWhenBranchMatchedException();
                }
                paymentTransaction = ((PaymentSession.State.WrongPin)method).getResult();
            }

            readerState = ReaderState.of(paymentTransaction.getConfig());
        }

        return readerState;
    }

    /**
     * Chooses the prompt step for a session state, or null when nothing is to be said. Non-null
     * steps are logged at debug level; the early WaitingForCard return is not logged.
     */
    public final PaymentStep mapToStep(PaymentSession.State method) {
        PaymentStep paymentStep;

        // While the session waits for the reader's card status nothing is spoken: the card prompt
        // follows with PresentCard.
        if (method instanceof PaymentSession.State.WaitingForCard) {
            return null;
        }
        // States before the reader takes part produce no step.
        if (method instanceof PaymentSession.State.Initial || method instanceof PaymentSession.State.CheckingRequirements || method instanceof PaymentSession.State.RequirementsDeniedState || method instanceof PaymentSession.State.LoadingConfiguration || method instanceof PaymentSession.State.SearchingReaders || method instanceof PaymentSession.State.AccessibilityConfiguration) {
            paymentStep = null;
        } else if (method instanceof PaymentSession.State.ResultReceived) {
            // Non-chip results announce Approved. A chip result produces no step here.
            paymentStep = ((PaymentSession.State.ResultReceived)method).getCardType() != CardType.Chip ?  PaymentStep.Approved : (PaymentStep)null;
        } else if (method instanceof PaymentSession.State.Authorizing) {
            // Authorizing is announced only while the result is not yet completed.
            paymentStep = !((PaymentSession.State.Authorizing)method).getResult().isCompleted() ?  PaymentStep.Authorizing : (PaymentStep)null;
        } else if (!(method instanceof PaymentSession.State.Canceling) && !(method instanceof PaymentSession.State.CancelingAccessibilityMode)) {
            if (method instanceof PaymentSession.State.CardPresented) {
                // Only contactless cards announce CardRead when presented. Other card types
                // produce no step.
                paymentStep = ((PaymentSession.State.CardPresented) method).getCardType() == CardType.Contactless ? PaymentStep.CardRead : (PaymentStep)null;
            } else if (!(method instanceof PaymentSession.State.Completed) && !(method instanceof PaymentSession.State.ConfiguringAccessibility)) {
                if (method instanceof PaymentSession.State.Failed) {
                    PaymentSession.State.Failed error = (PaymentSession.State.Failed)method;
                    PaymentError paymentError = error.getError();
                    // Cancellation-style errors, plus a BackendError whose detail is exactly
                    // USER_CANCEL, announce Canceled. Every other error announces Declined,
                    // including a BackendError with any other detail.
                    if (paymentError instanceof PaymentError.CanceledByBackend || paymentError instanceof PaymentError.CanceledByReader || paymentError instanceof PaymentError.CanceledByUser || paymentError instanceof PaymentError.EmptyResponse || paymentError instanceof PaymentError.EmptyPayload || paymentError instanceof PaymentError.NetworkError || paymentError instanceof PaymentError.SignatureCanceled || paymentError instanceof PaymentError.SignatureTimeout || paymentError instanceof PaymentError.BackendError && Intrinsics.areEqual(((PaymentError.BackendError)((PaymentSession.State.Failed)method).getError()).getDetail(), "USER_CANCEL")) {
                        paymentStep = PaymentStep.Canceled;
                    }
                    else {
                        paymentStep = PaymentStep.Declined;
                    }
                } else if (!(method instanceof PaymentSession.State.StartingPayment) && !(method instanceof PaymentSession.State.NoReaderAvailable)) {
                    if (method instanceof PaymentSession.State.SelectingApplication) {
                        paymentStep = PaymentStep.SelectApp;
                    } else if (!(method instanceof PaymentSession.State.PinEntrance) && !(method instanceof PaymentSession.State.InitializingReader) && !(method instanceof PaymentSession.State.ActivatingAccessibilityMode)) {
                        if (method instanceof PaymentSession.State.PresentCard) {
                            PaymentSession.State.PresentCard state = (PaymentSession.State.PresentCard)method;
                            // A completed result produces no card prompt, whatever the prompt
                            // value.
                            if (state.getResult().isCompleted()) {
                                paymentStep = (PaymentStep)null;
                            }
                            else {
                                // The step follows the position of the reader's card prompt
                                int prompt = state.getResult().getCardPrompt().ordinal();
                                // The mapping depends on the declaration order of the card-prompt
                                // enum. Reordering its constants changes the spoken step, and any
                                // ordinal above 4 throws.
                                if (prompt == 0) {
                                    paymentStep = PaymentStep.WaitingForCard;
                                } else if (prompt == 1) {
                                    paymentStep = PaymentStep.TryAnotherCard;
                                } else if (prompt == 2 || prompt == 3) {
                                    paymentStep = PaymentStep.PresentChip;
                                } else if (prompt == 4) {
                                    paymentStep = PaymentStep.ConfirmOnDevice;
                                } else {
                                    throw new NoWhenBranchMatchedException();
                                }
                            }
                        } else {
                            if (!(method instanceof PaymentSession.State.ReaderRebooting) && !(method instanceof PaymentSession.State.ReaderUpdating)) {
                                if (method instanceof PaymentSession.State.RemoveCard) {
                                    paymentStep = PaymentStep.RemoveCard;
                                } else if (method instanceof PaymentSession.State.RequireSignature) {
                                    // Chip cards get SignatureChip. Every other card type gets
                                    // SignatureNoChip.
                                    paymentStep = ((PaymentSession.State.RequireSignature)method).getCardType() == CardType.Chip ?  PaymentStep.SignatureChip : PaymentStep.SignatureNoChip;
                                } else {
                                    if (!(method instanceof PaymentSession.State.ReservingReader) && !(method instanceof PaymentSession.State.SelectInstallmentState) && !(method instanceof PaymentSession.State.SelectingReader) && !(method instanceof PaymentSession.State.SelectingGratuity) && !(method instanceof PaymentSession.State.SelectingInstallment) && !(method instanceof PaymentSession.State.ApplicationSelected) && !(method instanceof PaymentSession.State.UpdateFailed) && !(method instanceof PaymentSession.State.UploadingSignature) && !(method instanceof PaymentSession.State.WaitingForGratuity) && !(method instanceof PaymentSession.State.WaitingReaderConnected) && !(method instanceof PaymentSession.State.WaitingReaderTurnedOn) && !(method instanceof PaymentSession.State.WakingUpReader) && !(method instanceof PaymentSession.State.ConfirmingGratuity)) {
                                        if (!(method instanceof PaymentSession.State.WrongPin)) {
                                            throw new NoWhenBranchMatchedException();
                                        }
                                        // The last allowed PIN attempt gets its own step, separate
                                        // from an ordinary wrong PIN.
                                        paymentStep = ((PaymentSession.State.WrongPin)method).isLastAttempt() ? PaymentStep.LastPinAttempt : PaymentStep.WrongPin;
                                    } else {
                                        // Reader setup, gratuity, installment and upload states
                                        // produce no step.
                                        paymentStep = (PaymentStep)null;
                                    }
                                }
                            } else {
                                paymentStep = (PaymentStep) null;
                            }
                        }
                    } else {
                        paymentStep = (PaymentStep)null;
                    }
                } else {
                    paymentStep = (PaymentStep)null;
                }
            } else {
                paymentStep = (PaymentStep)null;
            }
        } else {
            paymentStep = (PaymentStep)null;
        }

        PaymentStep taskResult = paymentStep;
        if (taskResult != null) {
            Logger logger = Logger.Companion.create("PaymentsAccessibilityManager");
            StringBuilder sb = new StringBuilder();
            sb.append("State ");
            sb.append(method);
            sb.append(" -> Step ");
            sb.append(taskResult);
            logger.debug(sb.toString());
        }

        return taskResult;
    }

    /**
     * The mode picks the phrase table: HighContrast reads getStepSpeech and Speech reads
     * getStepMessages. When no message is built, the result is Silence, which keeps the mode and
     * command but says nothing. Otherwise the result is Speaking with the pair's id and SSML text.
     */
    private final ViewState createPromptState(PaymentStep next, List<? extends PaymentSession> previous, AccessibilityMode mode, ColorScheme command, PaymentSession.State state) {
        Map stepData;
        switch (mode) {
            case HighContrast:
                stepData = SpeechPhrasesKt.getStepSpeech();
                break;
            case Speech:
                stepData = SpeechPhrasesKt.getStepMessages();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        Pair<Long, CharSequence> keyValuePair = buildSpeechMessage(state, next, stepData);

        ViewState promptState;
        if (keyValuePair == null) {
            promptState = new ViewState.Silence(previous, mode, command);
        } else {
            promptState = new ViewState.Speaking(previous, mode, command, ((Number)keyValuePair.getFirst()).longValue(), keyValuePair.getSecond());
        }
        return promptState;
    }

    @Override
    public void dispatch(TransactionsManager transactionsManager) {
        // Starts the event flow. Callbacks from this subscription run on the scheduler, and
        // per-session subscriptions follow from the state changes it causes.
        transactionsManager.getState().subscribe(this.cardStateObserver, this.scheduler);
    }

    @Override
    public SpeechOutput getSpeechOutput() {
        return callbacks;
    }

}
