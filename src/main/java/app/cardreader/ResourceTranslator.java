/*
 * Resolves Android string resources in one of two locale scopes, optionally filling placeholders.
 * Device scope always reads from the application context. Account scope reads from a context that
 * a UserConfig subscription swaps to one configured with the user's locale, or back to the
 * application context when the config is null. Keys can also be looked up through a supplied map
 * from names to resource ids.
 */
package app.cardreader;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.auth.model.UserConfig;
import app.state2.ObservableState;
import app.state2.ValueListener;
import logging.Logger;
import threads.Scheduler;

public final class ResourceTranslator implements Translator {

    // Atributos

    private final Map<String, Integer> translations;
    private final Context appContext;
    /**
     * Replaced on the subscription's scheduler each time the config changes; getString reads it
     * for Account scope.
     */
    private Context currentContext;
    private final ValueListener<UserConfig> localeListener;

    // Init

    public ResourceTranslator(final Context context,
                                 final ObservableState<UserConfig> configState,
                                 final Map<String, Integer> translations,
                                 final Scheduler scheduler) {
        super();

        this.translations = translations;

        // The application context is kept rather than the one passed in, and both contexts start
        // equal until the first config arrives.
        final Context appContext = context.getApplicationContext();
        this.appContext = appContext;
        this.currentContext = appContext;

        this.localeListener = new ValueListener<UserConfig>() {
            public void onChanged(final UserConfig config) {
                final Context newContext;
                if (config == null) {
                    newContext = ResourceTranslator.this.appContext;
                } else {
                    // Account-scoped strings follow the user's locale
                    final Configuration configuration =
                            new Configuration(ResourceTranslator.this.appContext.getResources().getConfiguration());
                    configuration.setLocale(config.getUserInfo().getLocaleObject());
                    newContext = ResourceTranslator.this.appContext.createConfigurationContext(configuration);
                }

                ResourceTranslator.this.currentContext = newContext;
            }
        };

        configState.subscribe(this.localeListener, scheduler);

    }

    // Operaciones

    private String ellipsize(String value) {
        // Account-scoped strings replace each single ellipsis character with three dots, matching
        // case-sensitively.
        return kotlin.text.StringsKt.replace(value, "…", "...", false);
    }

    public String getString(Translator.TranslationScope scope, int resId, Object... args) {

        final Context context;
        switch (scope) {
            case Account:
                context = this.currentContext;
                break;
            case Device:
                context = this.appContext;
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        final String original = context.getString(resId);
        final String value = (scope == TranslationScope.Account) ? this.ellipsize(original) : original;
        boolean isArgsEmpty = !(args.length != 0);
        
        if (isArgsEmpty) {
            return value;
        }
        
        // The split limit of args.length + 1 caps substitution at one placeholder per argument.
        // With "Hi %@, %@ left" and args ("A", 3), the segments are "Hi ", ", " and " left",
        // giving "Hi A, 3 left". Extra placeholders stay verbatim in the last segment, and extra
        // arguments are dropped.
        List<String> segments = kotlin.text.StringsKt.split(value, new String[] {"%@"}, false, 1 + args.length);
        // every segment but the last, each followed by the next argument
        Iterator parts = kotlin.sequences.SequencesKt.take(kotlin.collections.CollectionsKt.asSequence(segments), kotlin.collections.CollectionsKt.getLastIndex(segments)).iterator();
        Iterator argsIterator = kotlin.jvm.internal.ArrayIteratorKt.iterator(args);

        StringBuilder builder = new StringBuilder();
        while( parts.hasNext() ) {
            builder.append( (String) parts.next() );
            if( argsIterator.hasNext() ) {
                Object argName = argsIterator.next();
                builder.append( argName.toString() );
            }
        }

        builder.append((String) kotlin.collections.CollectionsKt.last(segments));
        return builder.toString();
    }

    public String getStringByKey(Translator.TranslationScope scope, String key, Object... args) {
        // An unknown key is logged as a warning and the key itself is returned as the text.
        Integer cachedId = this.translations.get(key);
        if (cachedId == null) {
            Logger logger = Logger.Companion.create("Translations");
            logger.warn("Unknown translation key " + key);
            return key;
        }

        return this.getString(scope, cachedId, Arrays.copyOf(args, args.length));
    }
}
