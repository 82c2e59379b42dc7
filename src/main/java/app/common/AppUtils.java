package app.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.telrirex.vendeya.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    /**
     * @return the current time minus 60 seconds
     */
    public static Date now() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.SECOND, -60);
        return cal.getTime();
    }

    /**
     * formats a date in pattern dd-MM-yyyy
     */
    public static String formatDate(Date date) {
        return formatDateWithPattern(date, "dd-MM-yyyy");
    }

    /**
     * @return a date from a dd-MM-yyyy
     */
    public static Date parseDate(String date) {
        return parseDateWithPattern(date, "dd-MM-yyyy");
    }

    /**
     * @return a numeric id derived from the current time
     */
    public static int generateId() {
        // The modulo keeps the value non-negative and within int range. Ids repeat after about
        // 24.8 days, and two calls in the same millisecond return the same id.
        return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    }

    /**
     * @return a date parsed from a string with the given pattern, or null if it cannot be parsed
     */
    public static Date parseDateWithPattern(String date, String pattern) {
        java.text.DateFormat parser;
        // A new parser is made per call because SimpleDateFormat is not thread-safe. It uses the
        // default locale and time zone and is lenient, so "32-01-2019" with dd-MM-yyyy yields
        // 01-02-2019.
        parser = new SimpleDateFormat(pattern);
        Date parsed;

        try {
            parsed = parser.parse(date);
            return parsed;
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * @return the date formatted with the given pattern
     */
    public static String formatDateWithPattern(Date date, String pattern) {
        return DateFormat.format(pattern, date).toString();
    }

    /**
     * formats a date in pattern dd-MM-yyyy HH:mm:ss
     */
    public static String formatDateTime(Date date) {
        return formatDateWithPattern(date, "dd-MM-yyyy HH:mm:ss");
    }

    /**
     * @return a short identifier built from the current date and time
     */
    public static String generateTimestamp() {
        // D is day of year, and H and m are unpadded. For example, 17 May 2019 13:05:00.042 gives
        // "19137-135-042".
        return new SimpleDateFormat("yyD-Hm-SSS").format(new Date());
    }

    /**
     * truncates a date to day precision, removing time e.g. 17-05-2019 13:30 -> 17-05-2019
     */
    public static Date truncateToDay(Date moment) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(moment);
        // Uses the default time zone, so the result is local midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * @return the android id
     */
    public static String getAndroidId(ContentResolver resolver) {
        String androidId =
                Settings.Secure.getString(resolver,
                        Settings.Secure.ANDROID_ID);
        return androidId;
    }

    public static Date currentDate() {
        return Calendar.getInstance().getTime();
    }

    public static void storeCurrentTimerRun(Activity activity) {
        // Only the day is kept, because storeTimerRun stores the date as dd-MM-yyyy.
        storeTimerRun(currentDate(), activity);
    }

    /**
     * @return the Bluetooth name of the device, or the device name if the Bluetooth name is not set
     */
    public static String getDeviceName(ContentResolver resolver) {
        String bluetoothName = Settings.Secure.getString(resolver, "bluetooth_name");

        // The fallback can also return null when neither setting exists.
        if (bluetoothName == null) {
            // fallback when the Bluetooth name is not set
            return Settings.Global.getString(resolver, Settings.Global.DEVICE_NAME);
        } else {
            return bluetoothName;
        }
    }

    /**
     * formats a number value using the pattern #,###,###,##0.##
     */
    public static String formatCurrency(double value) {
        // Grouping repeats every three digits, so this behaves like "#,##0.##": 1234567.5 gives
        // "1,234,567.5". Rounding is half-even by default, so 0.125 gives "0.12".
        String pattern = "#,###,###,##0.##";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);

        return decimalFormat.format(value);
    }

    /**
     * formats a number value using the given pattern
     */
    public static String formatNumber(double value, String pattern) {
        DecimalFormat decimalFormat = new DecimalFormat(pattern);

        return decimalFormat.format(value);
    }

    /**
     * saves the branch key in local preferences
     */
    public static void storeBranch(String value, Activity activity) {
        SharedPreferences sharedPref =
                activity.getSharedPreferences(activity.getResources().getString(R.string.app_preferencias), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        // commit writes synchronously, so the value is stored when this returns; its boolean
        // result is ignored.
        editor.putString(activity.getString(R.string.key_sucursal_llave), value).commit();
    }

    /**
     * @return the branch key stored in local preferences or null if not set
     */
    public static String getStoredBranch(Activity activity) {
        SharedPreferences sharedPref =
                activity.getSharedPreferences(activity.getResources().getString(R.string.app_preferencias), Context.MODE_PRIVATE);
        String branch = sharedPref.getString(activity.getString(R.string.key_sucursal_llave), null);

        return branch;
    }

    /**
     * clears the branch key stored in local preferences
     */
    public static void clearStoredBranch(Activity activity) {
        SharedPreferences sharedPref =
                activity.getSharedPreferences(activity.getResources().getString(R.string.app_preferencias), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(activity.getString(R.string.key_sucursal_llave)).commit();
    }

    /**
     * stores the total number of clients in local preferences
     */
    public static void storeClientCount(int count, Activity activity) {
        SharedPreferences sharedPref =
                activity.getSharedPreferences(activity.getResources().getString(R.string.app_preferencias), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(activity.getString(R.string.key_total_clientes), count).commit();
    }

    /**
     * stores the number of receivable tickets downloaded last in local preferences
     */
    public static void saveReceivablesCount(int count, Activity activity) {
        SharedPreferences sharedPref =
                activity.getSharedPreferences(activity.getResources().getString(R.string.app_preferencias), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(activity.getString(R.string.key_total_tickets_por_cobrar), count).commit();
    }

    /**
     * @return the total number of clients or 0 if not set
     */
    public static int getStoredClientCount(Activity activity) {
        SharedPreferences sharedPref =
                activity.getSharedPreferences(activity.getResources().getString(R.string.app_preferencias), Context.MODE_PRIVATE);
        int clients = sharedPref.getInt(activity.getString(R.string.key_total_clientes), 0);

        return clients;
    }

    /**
     * @return the date when the timer run last, or the start of yesterday if not set
     */
    public static Date getLastTimerRun(Activity activity) {
        SharedPreferences sharedPref =
                activity.getSharedPreferences(activity.getResources().getString(R.string.app_preferencias), Context.MODE_PRIVATE);
        String date = sharedPref.getString(activity.getString(R.string.key_ultima_ejecucion_timer), null);

        Date timer;

        if (date == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);

            timer = truncateToDay(calendar.getTime());
        } else {
            // storeTimerRun saves dd-MM-yyyy, so the time of day is lost and reads back as
            // midnight. A value that cannot be parsed returns null.
            timer = parseDate(date);
        }

        return timer;
    }

    public static String formatTemplate(String text, String[] values) {
        for (int ix = 0; ix < values.length; ++ix) {
            // Placeholders are replaced in index order, so a value inserted for {0} that contains
            // "{1}" is replaced as well. A null entry throws, and placeholders with no matching
            // value stay in the text.
            text = text.replace("{" + ix + "}", values[ix]);
        }
        return text;
    }

    /**
     * clears the last date the timer run
     */
    public static void clearLastTimerRun(Activity activity) {
        SharedPreferences sharedPref =
                activity.getSharedPreferences(activity.getResources().getString(R.string.app_preferencias), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(activity.getString(R.string.key_ultima_ejecucion_timer)).commit();
    }

    /**
     * stores the last date the timer run
     */
    public static void storeTimerRun(Date date, Activity activity) {
        SharedPreferences sharedPref =
                activity.getSharedPreferences(activity.getResources().getString(R.string.app_preferencias), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(activity.getString(R.string.key_ultima_ejecucion_timer), AppUtils.formatDate(date)).commit();
    }

    /**
     * Returns the value of a double rounded half up to the given precision.
     *
     * @param val       - The double value to round.
     * @param precision - The decimal places to round up to, cannot be negative.
     * @return round half up precision
     */

    public static double roundHalfUp(double val, int precision) {
        if (precision < 0) throw new IllegalArgumentException();
        // valueOf goes through Double.toString, so 2.675 rounds to 2.68 rather than the 2.67 its
        // binary value would give.
        BigDecimal bigDecimal = BigDecimal.valueOf(val).setScale(precision, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * @return the number of days from today to the date, counting both days
     */
    public static long daysUntilToday(Date other) {
        Date today = truncateToDay(new Date());
        other = truncateToDay(other) ;
        long diff = other.getTime() - today.getTime();

        // The conversion truncates, and the +1 counts both ends. Today gives 1, tomorrow 2,
        // yesterday 0 and two days ago -1.
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
    }
}
