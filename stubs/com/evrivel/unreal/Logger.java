package com.evrivel.unreal;

import android.util.Log;

/**
 * Stand-in for the engine's Java logger (com.evrivel.unreal.Logger), which is not part of this code:
 * the constructor and the log calls the code makes, written to android.util.Log under the tag, each
 * line led by the prefix.
 */
public class Logger {
    private final String tag;
    private final String prefix;

    public Logger(String tag, String prefix) {
        this.tag = tag;
        this.prefix = prefix;
    }

    public void info(String message) {
        Log.i(tag, prefix + message);
    }

    public void error(String message) {
        Log.e(tag, prefix + message);
    }
}
