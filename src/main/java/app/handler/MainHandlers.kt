/*
 * Supplies Android Handlers bound to a Looper, with an asynchronous variant obtained through
 * reflection. When the object is first used, it wraps the main-looper async Handler in a
 * Scheduler.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import java.lang.reflect.Constructor
import threads.Scheduler

object MainHandlers {
    /**
     * Created once at object initialisation; any exception from reflection or scheduler creation
     * leaves this null instead of propagating.
     */
    val mainHandler: Scheduler? = runCatching { Scheduler.SchedulerCompanion.createScheduler(Scheduler.INSTANCE, createHandler(Looper.getMainLooper(), true)) }.getOrNull()

    fun createHandler(looper: Looper, useAsync: Boolean): Handler {
        return if (useAsync) {
            if (Build.VERSION.SDK_INT >= 28) {
                // From API 28 the static createAsync is looked up and invoked by reflection with a
                // null receiver.
                val createAsyncMethod = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                createAsyncMethod.invoke(null, looper) as Handler
            } else {
                // Older releases only offer the async mode through the hidden (Looper, Callback, boolean) constructor
                var constructor: Constructor<Handler>?
                try {
                    val constructorClass = Handler::class.java
                    constructor = constructorClass.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.java)
                } catch (e: NoSuchMethodException) {
                    constructor = null
                }
                // If the hidden constructor is absent, a plain Handler is returned, so callers
                // asking for async may still get an ordinary Handler.
                if (constructor != null) constructor.newInstance(looper, null, true) else Handler(looper)
            }
        } else {
            Handler(looper)
        }
    }
}
