/*
 * Writes messages and stack traces both to standard error and to the Android log at error level.
 * The tag is the name of the first class on the stack outside Logger, and the silent flag turns
 * all output off.
 */
package app.audio;

import android.util.Log;

import strings.StringTable;

class Logger {
    private static boolean silent;

    static {
        StringTable.init(Logger.class, 131);
    }

    private Logger() {
    }

    public static void log(String message) {
        if (silent) {
            return;
        }
        System.err.println(message);
        Log.e(Logger.callerTag(), message);
    }

    public static void logException(Throwable e) {
        if (silent) {
            return;
        }
        e.printStackTrace();
        Log.e(Logger.callerTag(), Log.getStackTraceString(e));
    }

    /**
     * Example: NativeLoader calling logException gives the frames callerTag, logException, then
     * NativeLoader, so the tag becomes the NativeLoader class name.
     */
    private static String callerTag() {
        StackTraceElement[] elements = new Throwable().getStackTrace();
        for (StackTraceElement element : elements) {
            if (element.getClassName().equals(Logger.class.getName())) continue;
            return element.getClassName();
        }
        return StringTable.get(7784);
    }
}
