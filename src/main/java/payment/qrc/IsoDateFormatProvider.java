/*
 * Supplies, as a no-argument function for lazy creation, a parser for local timestamps of the form
 * year-month-day, a literal T, then hours, minutes and seconds.
 */
package payment.qrc;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class IsoDateFormatProvider extends Lambda<SimpleDateFormat> implements Function0<SimpleDateFormat> {

    public static final IsoDateFormatProvider INSTANCE = new IsoDateFormatProvider();

    public IsoDateFormatProvider() {
        super(0);
    }

    @Override
    public final SimpleDateFormat invoke() {
        // Locale.US keeps digit and symbol handling the same on every device; the pattern has no
        // zone field, so parsed text is read in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }
}
