/*
 * Writes log messages and exception stack traces to both standard error and the Android log,
 * tagged with the caller's class name; the silent flag turns both off.
 */
package app.audioroute;

import android.util.Log;

import fidwow.StringTable;

abstract class DebugLog
{
    private static boolean silent;

    static {
        StringTable.init(DebugLog.class, 42);
    }

    public static void log(String message)
    {
        if(silent)
            return;

        System.err.println(message);
        Log.e(callerTag(), message);
    }

    public static void logError(Throwable e) {
        if(silent)
            return;

        e.printStackTrace();
        Log.e(callerTag(), Log.getStackTraceString(e));
    }

    /**
     * Walks the stack outward past every DebugLog frame; a call from CryptoEngine.crypt through
     * logError yields the tag app.audioroute.CryptoEngine.
     */
    private static String callerTag() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(DebugLog.class.getName())) {
                return element.getClassName();
            }
        }
        return StringTable.get(198);
    }
}
