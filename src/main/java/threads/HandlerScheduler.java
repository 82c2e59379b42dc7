/*
 * Implements Scheduler on an Android Handler. postDelayed turns a delay into an absolute uptime
 * from the injected clock and posts a message tagged with the token. cancel removes messages by
 * token, and postImmediately posts without delay. Messages are marked asynchronous from SDK 22 on.
 */
package threads;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import kotlin.Unit;

import java.util.concurrent.TimeUnit;

public final class HandlerScheduler implements Scheduler {
    private final Handler handler;
    private final int sdkVersion;
    private final kotlin.jvm.functions.Function0<Long> uptimeClock;

    public HandlerScheduler(kotlin.jvm.functions.Function0<Long> uptimeClock, int sdkVersion, Handler handler) {
        this.uptimeClock = uptimeClock;
        this.sdkVersion = sdkVersion;
        this.handler = handler;
    }

    private static void runTask(kotlin.jvm.functions.Function0 task) {
        task.invoke();
    }

    @Override
    @SuppressLint({"NewApi"})
    public void postDelayed(String token, long delay, TimeUnit unit, kotlin.jvm.functions.Function0<Unit> runnable) {
        // Example: a clock reading of 5000 and a delay of 2 seconds give a deadline of 7000.
        // sendMessageAtTime measures against uptime, which is why the companion passes
        // UptimeClock.
        long longValue = this.uptimeClock.invoke().longValue() + unit.toMillis(delay);
        Handler handler = this.handler;
        Message obtain = Message.obtain(handler, () -> runTask(runnable));
        // Message.setAsynchronous is public from API 22; asynchronous messages are not held back
        // by synchronization barriers.
        if (this.sdkVersion >= 22) {
            obtain.setAsynchronous(true);
        }
        // The token lets cancel() remove this message later.
        obtain.obj = token;
        this.handler.sendMessageAtTime(obtain, longValue);
    }

    @Override
    public void cancel(String token) {
        // Every pending message whose obj is this token is removed; a null token clears all
        // pending callbacks and messages on the handler.
        this.handler.removeCallbacksAndMessages(token);
    }

    @Override
    @SuppressLint({"NewApi"})
    public void postImmediately(kotlin.jvm.functions.Function0<Unit> runnable) {
        Handler handler = this.handler;
        Message obtain = Message.obtain(handler, () -> runTask(runnable));
        if (this.sdkVersion >= 22) {
            obtain.setAsynchronous(true);
        }
        // sendToTarget queues the message on its handler at the current time.
        obtain.sendToTarget();
    }
}
