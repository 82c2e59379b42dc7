/*
 * Writes prefixed messages and throwables to the Android log, only while debugging is on. The log
 * level comes from an integer code. Both methods read the same switch, which is set once from a
 * system property when the class loads, and both use the caller's class name as the tag.
 */
package debug.log;

import android.util.Log;

public final class DebugLog {



    /**
     * Boolean.valueOf gives true only for "true" in any letter case, so a missing or other value
     * leaves logging off. The property is read once when the class loads, so later changes to it
     * are not seen.
     */
    private static boolean debugEnabled = Boolean.valueOf(
            System.getProperty("magnes.debug.mode",
                    Boolean.FALSE.toString()));


    /**
     * Level codes are 0 debug, 1 info, 2 warning and 3 error, and any other code writes nothing.
     * The tag is the simple name of clazz, for example "DebugLog" for DebugLog.class.
     */
    public static void logMessage(Class<?> clazz, int level, String message) {

        if (debugEnabled) {

            switch (level) {

                case 0:
                    Log.d(clazz.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + message);
                    break;
                case 1:
                    Log.i(clazz.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + message);
                    break;
                case 2:
                    Log.w(clazz.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + message);
                    break;
                case 3:
                    if (debugEnabled) {
                        Log.e(clazz.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + message);
                    }
                    break;
                default:
                    break;

            }
        }
    }



    /**
     * Uses the same level codes as logMessage, but the text is the throwable's message and the
     * stack trace goes to the log as well; a null message shows as "null".
     */
    public static void logThrowable(Class<?> clazz, int level, Throwable th) {

        if (debugEnabled) {
            switch (level) {

                case 0:
                    Log.d(clazz.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + th.getMessage(), th);
                    break;
                case 1:
                    Log.i(clazz.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + th.getMessage(), th);
                    break;
                case 2:
                    Log.w(clazz.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + th.getMessage(), th);
                    break;
                case 3:
                    if (debugEnabled) {
                        Log.e(clazz.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + th.getMessage(), th);
                    }
                    break;
                default:
                    break;

            }
        }
    }
}
