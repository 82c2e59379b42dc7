package accessibility;

import gb.m_2;

import hb.f0_2;

import java.util.Currency;
import java.util.Map;

import rb.a_2;

import sb.p_2;

/**
 * Builds the table from currency to its major-unit and minor-unit plural maps. Only eight
 * currencies are listed, and any other currency has no entry.
 */
public final class CurrencyPluralsLoader extends p_2<Map<Currency,
        ? extends m_2<? extends Map<String, ? extends Integer>,
                ? extends Map<String, ? extends Integer>>>>
        implements a_2<Map<Currency, ? extends m_2<? extends Map<String, ? extends Integer>,
        ? extends Map<String, ? extends Integer>>>> {

    public static final CurrencyPluralsLoader INSTANCE = new CurrencyPluralsLoader();

    public CurrencyPluralsLoader() {
        super(0);
    }


    @Override
    public final Map<Currency, m_2<Map<String, Integer>, Map<String, Integer>>> a() {
        // EUR reuses the USD minor-unit map, DKK and NOK reuse the SEK maps, and MXN and BRL share
        // the Latin minor-unit map. An unknown currency code would make Currency.getInstance throw
        // IllegalArgumentException.
        return f0_2.f(
                new m_2<>(Currency.getInstance("USD"), new m_2<>(SpeechPhrasesKt.getUsdMajorPlurals(),
                        SpeechPhrasesKt.getUsdEurMinorPlurals())),
                new m_2<>(Currency.getInstance("GBP"), new m_2<>(SpeechPhrasesKt.getGbpMajorPlurals(),
                        SpeechPhrasesKt.getGbpMinorPlurals())),
                new m_2<>(Currency.getInstance("SEK"), new m_2<>(SpeechPhrasesKt.getNordicMajorPlurals(),
                        SpeechPhrasesKt.getNordicMinorPlurals())),
                new m_2<>(Currency.getInstance("EUR"), new m_2<>(SpeechPhrasesKt.getEurMajorPlurals(),
                        SpeechPhrasesKt.getUsdEurMinorPlurals())),
                new m_2<>(Currency.getInstance("DKK"), new m_2<>(SpeechPhrasesKt.getNordicMajorPlurals(),
                        SpeechPhrasesKt.getNordicMinorPlurals())),
                new m_2<>(Currency.getInstance("NOK"), new m_2<>(SpeechPhrasesKt.getNordicMajorPlurals(),
                        SpeechPhrasesKt.getNordicMinorPlurals())),

                new m_2<>(Currency.getInstance("MXN"), new m_2<>(SpeechPhrasesKt.getMxnMajorPlurals(),
                        SpeechPhrasesKt.getLatinMinorPlurals())),
                new m_2<>(Currency.getInstance("BRL"), new m_2<>(SpeechPhrasesKt.getBrlMajorPlurals(),
                        SpeechPhrasesKt.getLatinMinorPlurals()))
        );
    }
}
