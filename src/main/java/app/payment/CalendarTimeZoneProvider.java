/*
 * Supplies Calendar instances in the signed-in user's time zone. The constructor subscribes to the
 * user-config state on the given scheduler, and each change rewrites the cached zone that invoke
 * reads. Before the first change arrives, the device default zone is used.
 */
package app.payment;

import app.auth.model.UserConfig;
import app.state2.ObservableState;
import app.state2.ValueListener;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import kotlin.jvm.functions.Function0;
import threads.Scheduler;

public final class CalendarTimeZoneProvider implements Function0<Calendar> {

    /**
     * Marked volatile because the listener writes it on the scheduler's thread, while invoke may
     * read it on any other thread.
     */
    private volatile TimeZone timeZone;
    private ValueListener<UserConfig> transactionListener;

    public CalendarTimeZoneProvider(ObservableState<UserConfig> transactionListener, Scheduler eventBus) {
        this.timeZone = TimeZone.getDefault();

        // Falls back to the device time zone while no user config is known
        this.transactionListener = new ValueListener<UserConfig>() {
            public void onChanged(UserConfig messenger) {
                CalendarTimeZoneProvider.this.timeZone = messenger == null?TimeZone.getDefault():TimeZone.getTimeZone(messenger.getUserInfo().getTimeZoneId().getId());
            }
        };
        transactionListener.subscribe(this.transactionListener, eventBus);
    }

    public Calendar invoke() {
        return Calendar.getInstance(timeZone, Locale.US);
    }
}
