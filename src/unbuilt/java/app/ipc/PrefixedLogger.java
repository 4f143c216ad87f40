/*
 * Logger that prefixes every message with a string built from the process uid, pid and a tag given
 * at construction. It formats arguments with String.format in the US locale. It writes through
 * android.util.Log only when the level is loggable for a fixed tag. Each level method returns
 * Log's result, or 0 when that level is disabled.
 */
package app.ipc;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import strings.StringDecoder;

import java.util.IllegalFormatException;
import java.util.Locale;

public final class PrefixedLogger {
    private final String prefix;

    public PrefixedLogger(String tag) {
        int uid = Process.myUid();
        int pid = Process.myPid();
        prefix = (StringDecoder.decode(3542) + uid + StringDecoder.decode(3543) + pid + StringDecoder.decode(3544)).concat(tag);
    }

    /**
     * Formatting runs only when arguments are passed, so a message with a literal percent sign and
     * no arguments is logged unchanged.
     */
    private static String format(String prefix, String message, Object... args) {
        if (args.length > 0) {
            try {
                message = String.format(Locale.US, message, args);
            } catch (IllegalFormatException e) {
                String errorMessage = StringDecoder.decode(3545).concat(message);
                Log.e(StringDecoder.decode(3546), errorMessage, e);
                message = message + StringDecoder.decode(3548) + TextUtils.join(StringDecoder.decode(3547), args) + StringDecoder.decode(3549);
            }
        }

        return prefix + StringDecoder.decode(3550) + message;
    }

    public final int debug(String message, Object... args) {
        // isLoggable is checked before format, so a disabled level skips the formatting cost; the
        // same pattern holds for every level below.
        return Log.isLoggable(StringDecoder.decode(3551), Log.DEBUG) ? Log.d(StringDecoder.decode(3551), format(this.prefix, message, args)) : 0;
    }

    public final int error(String message, Object... args) {
        return Log.isLoggable(StringDecoder.decode(3552), Log.ERROR) ? Log.e(StringDecoder.decode(3552), format(this.prefix, message, args)) : 0;
    }

    public final int errorWithThrowable(Throwable throwable, String message, Object... args) {
        return Log.isLoggable(StringDecoder.decode(3553), Log.ERROR) ? Log.e(StringDecoder.decode(3553), format(this.prefix, message, args), throwable) : 0;
    }

    public final int info(String message, Object... args) {
        return Log.isLoggable(StringDecoder.decode(3554), Log.INFO) ? Log.i(StringDecoder.decode(3554), format(this.prefix, message, args)) : 0;
    }

    public final int warn(String message, Object... args) {
        return Log.isLoggable(StringDecoder.decode(3555), Log.WARN) ? Log.w(StringDecoder.decode(3555), format(this.prefix, message, args)) : 0;
    }
}
