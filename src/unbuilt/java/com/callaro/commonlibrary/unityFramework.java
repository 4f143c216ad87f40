/*
 * Keeps one Activity in a static field, set through init or setActivity and read back through
 * getActivity or getMainActivity, which return the same value. init checks its argument, writes a
 * debug line through Debug, then stores the Activity. Until an Activity is stored, both getters
 * throw.
 */
package com.callaro.commonlibrary;

import android.app.Activity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import strings.StringTable;

/**
 * Second Activity holder, used by mainFramework.getMainActivity while mainFramework is
 * uninitialized.
 */
public final class unityFramework {
    /**
     * Public, static and unsynchronized; each later init or setActivity replaces the value.
     */
    public static Activity activity;
    public static final Companion Companion = new Companion(null);

    public static final void init(Activity activity) {
        Companion.init(activity);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * There is no initialized flag here. With no Activity stored it throws through
         * Intrinsics.throwUninitializedPropertyAccessException instead of returning null.
         */
        public final Activity getActivity() {
            Activity activity = unityFramework.activity;
            if (activity != null) {
                return activity;
            }
            Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(1357));
            // Never reached, since the call above always throws; Java needs it to end the method
            // without a return.
            throw null;
        }

        public final Activity getMainActivity() {
            return getActivity();
        }
        public final void init(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, StringTable.get(1358));
            // Runs after the null check, so a rejected argument logs nothing.
            Debug.Companion.Log(StringTable.get(1359));
            setActivity(activity);
        }

        public final void setActivity(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, StringTable.get(1360));
            unityFramework.activity = activity;
        }
    }
}
