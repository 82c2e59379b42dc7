package accessibility;

import android.annotation.SuppressLint;

import app.payment.MessageKeys;

import gb.g_2;
import gb.h_2;
import gb.k_2;
import gb.m_2;

import hb.f0_2;

import java.util.Currency;
import java.util.Map;

/**
 * Static tables that map payment steps and currencies to message resource ids.
 */
public final class SpeechPhrasesKt {

    /**
     * CurrencyPluralsLoader reads the plural maps declared further down. Building the table before
     * those fields are assigned would store nulls in it.
     */
    private static final g_2 currencyPluralsLazy = h_2.a(k_2.NONE,
            CurrencyPluralsLoader.INSTANCE);

    /**
     * Has one entry per PaymentStep. Keep it in step with the enum.
     */
    private static final Map<PaymentPresenter.PaymentStep, Integer> stepMessages = f0_2.f(
            new m_2<>(PaymentPresenter.PaymentStep.WaitingForCard, MessageKeys.waitingForCardMessage),
            new m_2<>(PaymentPresenter.PaymentStep.TryAnotherCard, MessageKeys.tryAnotherCardMessage),
            new m_2<>(PaymentPresenter.PaymentStep.PresentChip, MessageKeys.presentChipMessage),
            new m_2<>(PaymentPresenter.PaymentStep.ConfirmOnDevice, MessageKeys.confirmOnDeviceMessage),
            new m_2<>(PaymentPresenter.PaymentStep.SelectApp, MessageKeys.selectAppMessage),
            new m_2<>(PaymentPresenter.PaymentStep.CardRead, MessageKeys.cardReadMessage),
            new m_2<>(PaymentPresenter.PaymentStep.Authorizing, MessageKeys.authorizingMessage),
            new m_2<>(PaymentPresenter.PaymentStep.WrongPin, MessageKeys.wrongPinMessage),
            new m_2<>(PaymentPresenter.PaymentStep.LastPinAttempt, MessageKeys.lastPinAttemptMessage),
            new m_2<>(PaymentPresenter.PaymentStep.SignatureNoChip, MessageKeys.signatureNoChipMessage),
            new m_2<>(PaymentPresenter.PaymentStep.SignatureChip, MessageKeys.signatureChipMessage),
            new m_2<>(PaymentPresenter.PaymentStep.Approved, MessageKeys.approvedMessage),
            new m_2<>(PaymentPresenter.PaymentStep.RemoveCard, MessageKeys.removeCardMessage),
            new m_2<>(PaymentPresenter.PaymentStep.Declined, MessageKeys.declinedMessage),
            new m_2<>(PaymentPresenter.PaymentStep.Canceled, MessageKeys.canceledMessage)
    );

    /**
     * Covers only the steps that are spoken. A lookup for any other step returns null.
     */
    private static final Map<PaymentPresenter.PaymentStep, Integer> stepSpeech = f0_2.f(
            new m_2<>(PaymentPresenter.PaymentStep.WaitingForCard, MessageKeys.waitingForCardSpeech),
            new m_2<>(PaymentPresenter.PaymentStep.TryAnotherCard, MessageKeys.tryAnotherCardSpeech),
            new m_2<>(PaymentPresenter.PaymentStep.PresentChip, MessageKeys.presentChipSpeech),
            new m_2<>(PaymentPresenter.PaymentStep.WrongPin, MessageKeys.wrongPinSpeech),
            new m_2<>(PaymentPresenter.PaymentStep.LastPinAttempt, MessageKeys.lastPinAttemptSpeech),
            new m_2<>(PaymentPresenter.PaymentStep.Approved, MessageKeys.approvedSpeech),
            new m_2<>(PaymentPresenter.PaymentStep.RemoveCard, MessageKeys.removeCardSpeech),
            new m_2<>(PaymentPresenter.PaymentStep.Declined, MessageKeys.declinedSpeech),
            new m_2<>(PaymentPresenter.PaymentStep.Canceled, MessageKeys.canceledSpeech)
    );


    /**
     * Each value combines a major-unit map with a minor-unit map, in the order
     * CurrencyPluralsLoader builds them.
     */
    private static final Map<Currency, m_2<Map<String, Integer>, Map<String, Integer>>> loadCurrencyPlurals() {
        return (Map) currencyPluralsLazy.getValue();
    }

    /**
     * Keys are only the plural categories "one" and "other". Shared by USD and EUR.
     */
    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> usdEurMinorPlurals = f0_2.f(
            new m_2<>("other", MessageKeys.usdEurMinorOther),
            new m_2<>("one", MessageKeys.usdEurMinorOne)
    );

    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> gbpMinorPlurals = f0_2.f(
            new m_2<>("other", MessageKeys.gbpMinorOther),
            new m_2<>("one", MessageKeys.gbpMinorOne)
    );

    /**
     * Shared by SEK, DKK and NOK.
     */
    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> nordicMinorPlurals = f0_2.f(
            new m_2<>("other", MessageKeys.nordicMinorOther),
            new m_2<>("one", MessageKeys.nordicMinorOne)
    );

    /**
     * Shared by MXN and BRL.
     */
    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> latinMinorPlurals = f0_2.f(
            new m_2<>("other", MessageKeys.latinMinorOther),
            new m_2<>("one", MessageKeys.latinMinorOne)
    );

    /**
     * Each major-unit table serves one currency, except the Nordic one, which covers SEK, DKK and
     * NOK.
     */
    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> usdMajorPlurals
            = f0_2.f(new m_2<>("other", MessageKeys.usdMajorOther),
            new m_2<>("one", MessageKeys.usdMajorOne));
    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> gbpMajorPlurals
            = f0_2.f(new m_2<>("other", MessageKeys.gbpMajorOther),
            new m_2<>("one", MessageKeys.gbpMajorOne)
    );

    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> eurMajorPlurals
            = f0_2.f(new m_2<>("other", MessageKeys.eurMajorOther),
            new m_2<>("one", MessageKeys.eurMajorOne)
    );

    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> nordicMajorPlurals
            = f0_2.f(new m_2<>("other", MessageKeys.nordicMajorOther),
            new m_2<>("one", MessageKeys.nordicMajorOne));

    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> mxnMajorPlurals
            = f0_2.f(new m_2<>("other", MessageKeys.mxnMajorOther),
            new m_2<>("one", MessageKeys.mxnMajorOne));
    @SuppressLint("InlinedApi")
    private static final Map<String, Integer> brlMajorPlurals
            = f0_2.f(new m_2<>("other", MessageKeys.brlMajorOther),
            new m_2<>("one", MessageKeys.brlMajorOne)
    );

    /**
     * These return the shared map instances, not copies.
     */
    public static final Map getLatinMinorPlurals() {
        return latinMinorPlurals;
    }

    public static final Map getUsdEurMinorPlurals() {
        return usdEurMinorPlurals;
    }

    public static final Map getCurrencyPluralTable() {
        return loadCurrencyPlurals();
    }

    public static final Map getUsdMajorPlurals() {
        return usdMajorPlurals;
    }

    public static final Map getEurMajorPlurals() {
        return eurMajorPlurals;
    }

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
