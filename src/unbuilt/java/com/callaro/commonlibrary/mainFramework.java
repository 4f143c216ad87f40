/*
 * Holds one Activity and an initialized flag in static fields, reached through a Kotlin-style
 * Companion to which the static init forwards. getActivity only works after init or setActivity
 * has stored an Activity. getMainActivity avoids that ordering by returning unityFramework's main
 * activity while the flag is false, and init sets the flag and stores the Activity together.
 */
package com.callaro.commonlibrary;

import android.app.Activity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import strings.StringTable;

public final class mainFramework {
    /**
     * Public and static, so any code may read or overwrite it directly, bypassing the null check
     * in setActivity.
     */
    public static Activity activity;
    private static boolean isInitialized;
    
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
         * This never returns null. With no Activity stored it throws through
         * Intrinsics.throwUninitializedPropertyAccessException, so call it only after init or
         * setActivity.
         */
        public final Activity getActivity() {
            Activity activity = mainFramework.activity;
            if (activity != null) {
                return activity;
            }
            Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(7738));
            throw null;
        }
        
        public final Activity getMainActivity() {
            // Chooses by the flag, not by whether an Activity is stored: after
            // setInitialized(false), this returns unityFramework's activity even if one is still
            // held.
            return (!isInitialized()) ? unityFramework.Companion.getMainActivity() : getActivity();
        }
        public final void init(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, StringTable.get(7739));
            Debug.Companion.Log(StringTable.get(7740));
            setInitialized(true);
            setActivity(activity);
        }
        public final boolean isInitialized() {
            return mainFramework.isInitialized;
        }
        public final void setActivity(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, StringTable.get(7741));
            mainFramework.activity = activity;
        }
        public final void setInitialized(boolean initialized) {
            mainFramework.isInitialized = initialized;
        }
    }
}
