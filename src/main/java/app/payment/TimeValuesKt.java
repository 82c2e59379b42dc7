/*
 * Packs a Calendar's time or date into a decimal-digit long and wraps it as a ParameterValue.
 */
package app.payment;

import app.cardreader.ParameterValue;
import java.util.Calendar;

public final class TimeValuesKt {

    // Encodes the time of day as HHMMSS
    public static ParameterValue toTimeValue(Calendar date) {
        // Uses Calendar.HOUR_OF_DAY, MINUTE and SECOND. For example, 09:05:03 gives 90503, so the
        // leading zero is lost in the long.
        long timestamp = (long) date.get(11) * (long) 10000 + (long) (date.get(12) * 100) + (long) date.get(13);
        ParameterValue.ParameterValueFactory factory = ParameterValue.FACTORY;
        return factory.of(timestamp);
    }

    // Encodes the date as YYMMDD
    public static ParameterValue toDateValue(Calendar date) {
        // Uses Calendar.YEAR modulo 100, MONTH plus one (MONTH is zero-based) and DAY_OF_MONTH. A
        // year ending in 0x likewise loses its leading zero.
        long timestamp = (long) (date.get(1) % 100) * (long) 10000 + (long) ((date.get(2) + 1) * 100) + (long) date.get(5);
        ParameterValue.ParameterValueFactory factory = ParameterValue.FACTORY;
        return factory.of(timestamp);
    }
}
