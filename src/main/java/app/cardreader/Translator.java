/*
 * Looks up localized strings by resource id or by key, within an account or device scope, and
 * builds ResourceTranslator instances. The factory's XML path parses the reader_translations
 * resource into a map from keys to resource ids. It keeps that map in a static volatile cache for
 * later calls and passes it, with the context, config state and scheduler, to ResourceTranslator.
 * Parsing walks the XML as a lazy sequence of parser events and keeps item start tags whose value
 * attribute holds a number prefixed with "@".
 */
package app.cardreader;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.Map;

import app.auth.model.UserConfig;
import app.state2.ObservableState;
import logging.Logger;
import threads.Scheduler;

public interface Translator {

    TranslatorFactory factory = TranslatorFactory.instance;

    // Enumeraciones

    public static enum TranslationScope { Account, Device }

    final class TranslatorFactory {

        public static final TranslatorFactory instance = new TranslatorFactory();
        private TranslatorFactory() {
        }

        // Factory methods

        public final Translator create(final Context appContext, final ObservableState<UserConfig> configState) {
            // Uses the main scheduler, so locale changes from configState are applied there.
            return this.createFromXml(appContext, configState, Scheduler.INSTANCE.getMainScheduler());
        }

        public final Translator createWithMap(
                final Context appContext,
                final ObservableState<UserConfig> configState,
                final Map<String, Integer> translations,
                final Scheduler scheduler) {
            return new ResourceTranslator(appContext, configState, translations, scheduler);
        }

        public final Translator createFromXml(final Context appContext,
                                              final ObservableState<UserConfig> configState,
                                              final Scheduler scheduler) {

            // Reads the volatile cache once; any non-null map skips parsing, including an empty
            // one left by a logged read error.
            Map translations = translationCache;
            if (translations == null) {
                Resources res1 = appContext.getResources();
                int res2 = com.telrirex.vendeya.R.xml.reader_translations;
                XmlResourceParser parser = res1.getXml(res2);

                try {
                    translations = instance.parseTranslations(parser);
                } catch (Throwable e) {
                    // The parser goes to kotlin.jdk7.AutoCloseableKt.a with the failure, and the failure is rethrown.
                    // translationCache stays unset, so the next call parses again.
                    try {
                        throw e;
                    } finally {
                        kotlin.jdk7.AutoCloseableKt.closeFinally(parser, e);
                    }
                }
                // On success the parser is closed with no cause, and only then is the map
                // published to the cache.
                kotlin.jdk7.AutoCloseableKt.closeFinally(parser, null);
                translationCache = translations;
            }

            return this.createWithMap(appContext, configState, translations, scheduler);
        }

        // Attributes

        private static volatile Map<String, Integer> translationCache;

        // Utils

        public final Map<String, Integer> parseTranslations(XmlResourceParser parser) {

            final class XmlEventSource extends kotlin.jvm.internal.Lambda<XmlResourceParser>
                    implements kotlin.jvm.functions.Function0<XmlResourceParser> {

                public final XmlResourceParser parser;

                public XmlEventSource(XmlResourceParser parser) {
                    super(0);
                    this.parser = parser;

                }

                @Override
                public final XmlResourceParser invoke() {
                    try {
                        int event = parser.next();
                        return event == 1 ? null : parser;
                    } catch (Throwable e) {
                        throw rethrowUnchecked(e);
                    }
                }
            }

            final class ItemStartTagMatcher extends kotlin.jvm.internal.Lambda<Boolean>
                    implements kotlin.jvm.functions.Function1<XmlResourceParser, Boolean> {

                public ItemStartTagMatcher() {
                    super(1);
                }

                @Override
                public final Boolean invoke(XmlResourceParser parser) {
                    try {
                        // Event 2 is START_TAG, so only opening tags named item pass.
                        return parser.getEventType() == 2 && kotlin.jvm.internal.Intrinsics.areEqual(parser.getName(), "item");
                    } catch (Throwable e) {
                        throw rethrowUnchecked(e);
                    }
                }
            }

            final class ItemEntryParser extends kotlin.jvm.internal.Lambda<kotlin.Pair<? extends String, ? extends Integer>>
                    implements kotlin.jvm.functions.Function1<XmlResourceParser, kotlin.Pair<? extends String, ? extends Integer>> {

                public ItemEntryParser() {
                    super(1);
                }

                @Override
                public final kotlin.Pair<String, Integer> invoke(XmlResourceParser p) {
                    // Both attributes are read without a namespace. Only a value like "@123"
                    // yields an entry, here (key, 123). A missing attribute, a value without "@"
                    // or a non-numeric remainder such as "@string/x" returns null, which
                    // mapNotNull drops.
                    String key = p.getAttributeValue((String) null, "key");
                    String value = p.getAttributeValue((String) null, "value");
                    if (key != null && value != null && kotlin.text.StringsKt.startsWith(value, "@", false)) {
                        try {
                            String resourceName = kotlin.text.StringsKt.drop(value, 1);
                            return new kotlin.Pair<>(key, Integer.parseInt(resourceName));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    return null;
                }
            }

            Map result;
            // Only IOException is handled here; any other failure from the steps, such as
            // XmlPullParserException, propagates to the caller.
            try {
                // The parser steps rethrow its IOExceptions unchecked
                if (false) {
                    // This branch never runs; its presence lets the catch clause below name
                    // IOException, which Java would otherwise reject as never thrown in this
                    // block.
                    throw (IOException) null;
                }
                // Because sequences are lazy, toMap pulls each event through filter and mapNotNull
                // before the next parser.next(). The matcher and entry parser therefore read the
                // parser while it still sits on that event, and the sequence can be consumed only
                // once. When a key repeats, toMap keeps the last value.
                result = (Map) kotlin.collections.MapsKt.toMap(kotlin.sequences.SequencesKt.mapNotNull(
                        kotlin.sequences.SequencesKt.filter(
                                kotlin.sequences.SequencesKt.generateSequence(new XmlEventSource(parser)),
                                new ItemStartTagMatcher()),
                        new ItemEntryParser()
                ));
            } catch (IOException e) {
                // A read error is logged and replaced by the kotlin.collections.MapsKt.emptyMap() map, so translator
                // creation carries on.
                Logger logger = Logger.Companion.create("Translations");
                logger.error("Error reading dynamic translations", e);
                result = (Map) kotlin.collections.MapsKt.emptyMap();
            }

            return result;

        }

        /**
         * Throws its argument as is while typed as unchecked, so checked parser exceptions can
         * leave the lambdas' invoke methods. It never returns; the RuntimeException return type
         * only lets call sites write throw.
         */
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    // Operations

    String getString(TranslationScope scope, int resId, Object... args);
    String getStringByKey(TranslationScope scope, String key, Object... args);

}
