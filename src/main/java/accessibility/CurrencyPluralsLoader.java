/*
 * Builds, on demand, the table that pairs each of eight currencies with two plural maps: the first
 * for the major unit, the second for the minor unit. The single INSTANCE is handed to a Kotlin
 * lazy in SpeechPhrasesKt, which calls invoke on first access of the currency table. invoke reads
 * the plural maps back through SpeechPhrasesKt's static getters, so it must not run before that
 * class has finished initializing its fields.
 */
package accessibility;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import java.util.Currency;
import java.util.Map;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class CurrencyPluralsLoader extends Lambda<Map<Currency,
        ? extends Pair<? extends Map<String, ? extends Integer>,
                ? extends Map<String, ? extends Integer>>>>
        implements Function0<Map<Currency, ? extends Pair<? extends Map<String, ? extends Integer>,
        ? extends Map<String, ? extends Integer>>>> {

    public static final CurrencyPluralsLoader INSTANCE = new CurrencyPluralsLoader();

    public CurrencyPluralsLoader() {
        // Arity 0 marks this as a function that takes no arguments for the Kotlin runtime.
        super(0);
    }


    @Override
    public final Map<Currency, Pair<Map<String, Integer>, Map<String, Integer>>> invoke() {
        // Several entries share maps: USD and EUR use the same minor map, SEK, DKK and NOK share
        // both Nordic maps, and MXN and BRL share the Latin minor map.
        return MapsKt.mapOf(
                new Pair<>(Currency.getInstance("USD"), new Pair<>(SpeechPhrasesKt.getUsdMajorPlurals(),
                        SpeechPhrasesKt.getUsdEurMinorPlurals())),
                new Pair<>(Currency.getInstance("GBP"), new Pair<>(SpeechPhrasesKt.getGbpMajorPlurals(),
                        SpeechPhrasesKt.getGbpMinorPlurals())),
                new Pair<>(Currency.getInstance("SEK"), new Pair<>(SpeechPhrasesKt.getNordicMajorPlurals(),
                        SpeechPhrasesKt.getNordicMinorPlurals())),
                new Pair<>(Currency.getInstance("EUR"), new Pair<>(SpeechPhrasesKt.getEurMajorPlurals(),
                        SpeechPhrasesKt.getUsdEurMinorPlurals())),
                new Pair<>(Currency.getInstance("DKK"), new Pair<>(SpeechPhrasesKt.getNordicMajorPlurals(),
                        SpeechPhrasesKt.getNordicMinorPlurals())),
                new Pair<>(Currency.getInstance("NOK"), new Pair<>(SpeechPhrasesKt.getNordicMajorPlurals(),
                        SpeechPhrasesKt.getNordicMinorPlurals())),

                new Pair<>(Currency.getInstance("MXN"), new Pair<>(SpeechPhrasesKt.getMxnMajorPlurals(),
                        SpeechPhrasesKt.getLatinMinorPlurals())),
                new Pair<>(Currency.getInstance("BRL"), new Pair<>(SpeechPhrasesKt.getBrlMajorPlurals(),
                        SpeechPhrasesKt.getLatinMinorPlurals()))
        );
    }
}
