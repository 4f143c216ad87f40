package app;

import android.content.Context;

import com.callaro.commonlibrary.mainFramework;

/**
 * The shared application context, taken from the Activity the engine registered with
 * mainFramework (or unityFramework, its fallback).
 */
public final class AppContext {
    private static final AppContext instance = new AppContext();

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return mainFramework.Companion.getMainActivity().getApplicationContext();
    }
}
