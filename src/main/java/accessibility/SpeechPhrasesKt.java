/*
 * Holds the constant lookup tables behind spoken payment feedback: per payment step, an integer
 * key from MessageKeys for a displayed message and, for some steps, one for speech, plus per
 * currency two plural maps that select a key by the plural category "one" or "other". All tables
 * except the currency table are built eagerly during class initialization. The currency table is
 * built lazily by CurrencyPluralsLoader, which reads the plural maps back through the public
 * getters. The getters return raw Map types, so callers cast to the typed form.
 */
package accessibility;

import android.annotation.SuppressLint;

import app.payment.MessageKeys;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Pair;

import kotlin.collections.MapsKt;

import java.util.Currency;
import java.util.Map;

public final class SpeechPhrasesKt {

    /**
     * LazyThreadSafetyMode.NONE does no locking, so the loader runs once only when first access
     * happens on one thread; concurrent first reads could each run it. It is declared before the
     * plural maps, which works only because nothing reads its value until this class has finished
     * initializing.
     */
    private static final Lazy currencyPluralsLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE,
            CurrencyPluralsLoader.INSTANCE);

    /**
     * Covers all fifteen PaymentStep constants.
     */
    private static final Map<PaymentPresenter.PaymentStep, Integer> stepMessages = MapsKt.mapOf(
            new Pair<>(PaymentPresenter.PaymentStep.WaitingForCard, MessageKeys.waitingForCardMessage),
            new Pair<>(PaymentPresenter.PaymentStep.TryAnotherCard, MessageKeys.tryAnotherCardMessage),
            new Pair<>(PaymentPresenter.PaymentStep.PresentChip, MessageKeys.presentChipMessage),
            new Pair<>(PaymentPresenter.PaymentStep.ConfirmOnDevice, MessageKeys.confirmOnDeviceMessage),
            new Pair<>(PaymentPresenter.PaymentStep.SelectApp, MessageKeys.selectAppMessage),
            new Pair<>(PaymentPresenter.PaymentStep.CardRead, MessageKeys.cardReadMessage),
            new Pair<>(PaymentPresenter.PaymentStep.Authorizing, MessageKeys.authorizingMessage),
            new Pair<>(PaymentPresenter.PaymentStep.WrongPin, MessageKeys.wrongPinMessage),
            new Pair<>(PaymentPresenter.PaymentStep.LastPinAttempt, MessageKeys.lastPinAttemptMessage),
            new Pair<>(PaymentPresenter.PaymentStep.SignatureNoChip, MessageKeys.signatureNoChipMessage),
            new Pair<>(PaymentPresenter.PaymentStep.SignatureChip, MessageKeys.signatureChipMessage),
            new Pair<>(PaymentPresenter.PaymentStep.Approved, MessageKeys.approvedMessage),
            new Pair<>(PaymentPresenter.PaymentStep.RemoveCard, MessageKeys.removeCardMessage),
            new Pair<>(PaymentPresenter.PaymentStep.Declined, MessageKeys.declinedMessage),
            new Pair<>(PaymentPresenter.PaymentStep.Canceled, MessageKeys.canceledMessage)
    );

    /**
     * Only nine steps have speech: ConfirmOnDevice, SelectApp, CardRead, Authorizing,
     * SignatureNoChip and SignatureChip are absent, so getStepSpeech().get for them returns null
     * and a caller must handle that.
     */
    private static final Map<PaymentPresenter.PaymentStep, Integer> stepSpeech = MapsKt.mapOf(
            new Pair<>(PaymentPresenter.PaymentStep.WaitingForCard, MessageKeys.waitingForCardSpeech),
            new Pair<>(PaymentPresenter.PaymentStep.TryAnotherCard, MessageKeys.tryAnotherCardSpeech),
            new Pair<>(PaymentPresenter.PaymentStep.PresentChip, MessageKeys.presentChipSpeech),
            new Pair<>(PaymentPresenter.PaymentStep.WrongPin, MessageKeys.wrongPinSpeech),
            new Pair<>(PaymentPresenter.PaymentStep.LastPinAttempt, MessageKeys.lastPinAttemptSpeech),
            new Pair<>(PaymentPresenter.PaymentStep.Approved, MessageKeys.approvedSpeech),
            new Pair<>(PaymentPresenter.PaymentStep.RemoveCard, MessageKeys.removeCardSpeech),
            new Pair<>(PaymentPresenter.PaymentStep.Declined, MessageKeys.declinedSpeech),
            new Pair<>(PaymentPresenter.PaymentStep.Canceled, MessageKeys.canceledSpeech)
    );


    /**
     * Forces the lazy on the first call and returns the cached map afterwards; the raw cast only
     * drops the generic type.
     */
    private static final Map<Currency, Pair<Map<String, Integer>, Map<String, Integer>>> loadCurrencyPlurals() {
        return (Map) currencyPluralsLazy.getValue();
    }

    /**
     * Every plural map holds just the keys "other" and "one"; a lookup with any other category,
     * such as "few" or "many", returns null.
     */
    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> usdEurMinorPlurals = MapsKt.mapOf(
            new Pair<>("other", MessageKeys.usdEurMinorOther),
            new Pair<>("one", MessageKeys.usdEurMinorOne)
    );

    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> gbpMinorPlurals = MapsKt.mapOf(
            new Pair<>("other", MessageKeys.gbpMinorOther),
            new Pair<>("one", MessageKeys.gbpMinorOne)
    );

    /**
     * Shared by SEK, DKK and NOK in the currency table.
     */
    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> nordicMinorPlurals = MapsKt.mapOf(
            new Pair<>("other", MessageKeys.nordicMinorOther),
            new Pair<>("one", MessageKeys.nordicMinorOne)
    );

    /**
     * Shared by MXN and BRL.
     */
    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> latinMinorPlurals = MapsKt.mapOf(
            new Pair<>("other", MessageKeys.latinMinorOther),
            new Pair<>("one", MessageKeys.latinMinorOne)
    );

    /**
     * USD has its own major map but shares its minor map with EUR.
     */
    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> usdMajorPlurals
            = MapsKt.mapOf(new Pair<>("other", MessageKeys.usdMajorOther),
            new Pair<>("one", MessageKeys.usdMajorOne));
    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> gbpMajorPlurals
            = MapsKt.mapOf(new Pair<>("other", MessageKeys.gbpMajorOther),
            new Pair<>("one", MessageKeys.gbpMajorOne)
    );

    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> eurMajorPlurals
            = MapsKt.mapOf(new Pair<>("other", MessageKeys.eurMajorOther),
            new Pair<>("one", MessageKeys.eurMajorOne)
    );

    /**
     * The Nordic major map is likewise shared by SEK, DKK and NOK, so those three currencies
     * resolve to the same keys.
     */
    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> nordicMajorPlurals
            = MapsKt.mapOf(new Pair<>("other", MessageKeys.nordicMajorOther),
            new Pair<>("one", MessageKeys.nordicMajorOne));

    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> mxnMajorPlurals
            = MapsKt.mapOf(new Pair<>("other", MessageKeys.mxnMajorOther),
            new Pair<>("one", MessageKeys.mxnMajorOne));
    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> brlMajorPlurals
            = MapsKt.mapOf(new Pair<>("other", MessageKeys.brlMajorOther),
            new Pair<>("one", MessageKeys.brlMajorOne)
    );

    public static final Map getLatinMinorPlurals() {
        return latinMinorPlurals;
    }

    public static final Map getUsdEurMinorPlurals() {
        return usdEurMinorPlurals;
    }

    /**
     * The only public path to the currency table; its first call triggers
     * CurrencyPluralsLoader.invoke.
     */
    public static final Map<Currency, Pair<Map<String, Integer>, Map<String, Integer>>> getCurrencyPluralTable() {
        return loadCurrencyPlurals();
    }

    public static final Map getUsdMajorPlurals() {
        return usdMajorPlurals;
    }

    public static final Map getEurMajorPlurals() {
        return eurMajorPlurals;
    }

    /**
     * Returns the partial speech table, not the full message table.
     */
    public static final Map getStepSpeech() {
        return stepSpeech;
    }

    public static final Map getNordicMajorPlurals() {
        return nordicMajorPlurals;
    }

    public static final Map getNordicMinorPlurals() {
        return nordicMinorPlurals;
    }

    public static final Map getGbpMinorPlurals() {
        return gbpMinorPlurals;
    }

    public static final Map getMxnMajorPlurals() {
        return mxnMajorPlurals;
    }

    public static final Map getGbpMajorPlurals() {
        return gbpMajorPlurals;
    }

    public static final Map getBrlMajorPlurals() {
        return brlMajorPlurals;
    }


    public static final Map getStepMessages() {
        return stepMessages;
    }

}
