/*
 * Supplies a date-and-time formatter using the default locale and the medium style (constant 2 is
 * DateFormat.MEDIUM) for both parts, as a no-argument function that a lazy holder calls once.
 */
package payment.qrc;

import java.text.DateFormat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DateTimeFormatProvider extends Lambda<DateFormat> implements Function0<DateFormat> {

    public static final DateTimeFormatProvider INSTANCE = new DateTimeFormatProvider();

    public DateTimeFormatProvider() {
        super(0);
    }

    @Override
    public final DateFormat invoke() {
        return DateFormat.getDateTimeInstance(2, 2);
    }
}
