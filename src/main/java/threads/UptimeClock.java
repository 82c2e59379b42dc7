/*
 * Reads SystemClock.uptimeMillis, the time base Handler.sendMessageAtTime uses; HandlerScheduler
 * gets it as its clock.
 */
package threads;

import android.os.SystemClock;

import kotlin.jvm.internal.Lambda;

public final class UptimeClock extends Lambda<Long> implements kotlin.jvm.functions.Function0<Long> {
    public static final UptimeClock INSTANCE = new UptimeClock();

    public UptimeClock() {
        super(0);
    }

    @Override
    public final Long invoke() {
        return SystemClock.uptimeMillis();
    }
}
