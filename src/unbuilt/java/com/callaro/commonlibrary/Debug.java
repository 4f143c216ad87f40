/*
 * Routes messages to android.util.Log at error or debug level through the static Companion
 * instance, with overloads that take an explicit tag or fall back to one from StringTable. Each of
 * the four logging methods rejects null arguments before it logs, and every parameter name and
 * default tag it uses comes from StringTable.
 */
package com.callaro.commonlibrary;

import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import strings.StringTable;

public final class Debug {
    public static final String TAG = null;
    public static final Companion Companion;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Error-level output under the caller's tag. The one-argument overload uses a fixed tag
         * from the string table instead.
         */
        public final void Error(String tag, String message) {
            // A null argument throws here, before Log.e runs; the table string is the parameter
            // name reported in the exception.
            Intrinsics.checkNotNullParameter(tag, StringTable.get(1374));
            Intrinsics.checkNotNullParameter(message, StringTable.get(1375));
            Log.e(tag, message);
        }

        public final void Error(String message) {
            Intrinsics.checkNotNullParameter(message, StringTable.get(1372));
            Log.e(StringTable.get(1373), message);
        }

        /**
         * Debug-level counterpart of Error, with the same tag rules.
         */
        public final void Log(String tag, String message) {
            Intrinsics.checkNotNullParameter(tag, StringTable.get(1378));
            Intrinsics.checkNotNullParameter(message, StringTable.get(1379));
            Log.d(tag, message);
        }

        public final void Log(String message) {
            Intrinsics.checkNotNullParameter(message, StringTable.get(1376));
            Log.d(StringTable.get(1377), message);
        }
    }

    static {
        // StringTable.init must run before Companion is created, so that any call on Companion
        // finds the table ready.
        StringTable.init(Debug.class, 49);
        Companion = new Companion(null);
    }
}
