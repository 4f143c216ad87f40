package com.callaro.commonlibrary;

import android.util.Log;

import f.x.c.g_2;
import f.x.c.j;

import strings.StringTable;

public final class Debug {
    public static final String TAG = null;
    public static final Companion Companion;

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        /**
         * Error-level output under the caller's tag. The one-argument overload uses a fixed tag
         * from the string table instead.
         */
        public final void Error(String tag, String message) {
            j.e(tag, StringTable.get(1374));
            j.e(message, StringTable.get(1375));
            Log.e(tag, message);
        }

        public final void Error(String message) {
            j.e(message, StringTable.get(1372));
            Log.e(StringTable.get(1373), message);
        }

        /**
         * Debug-level counterpart of Error, with the same tag rules.
         */
        public final void Log(String tag, String message) {
            j.e(tag, StringTable.get(1378));
            j.e(message, StringTable.get(1379));
            Log.d(tag, message);
        }

        public final void Log(String message) {
            j.e(message, StringTable.get(1376));
            Log.d(StringTable.get(1377), message);
        }
    }

    static {
        StringTable.init(Debug.class, 49);
        Companion = new Companion(null);
    }
}
