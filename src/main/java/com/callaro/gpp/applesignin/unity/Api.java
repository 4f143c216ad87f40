/*
 * Starts an Apple sign-in flow from the framework's main activity. It keeps the caller's
 * AuthComplete in the static authComplete field, and LoginHandlerActivity later reads that field
 * through getAuthComplete to deliver the result. StartLogin must run first, since getAuthComplete
 * throws while the field is unset. canUseCustomTabs is a separate check for an installed service
 * package, and the outer static methods only delegate to Companion.
 */
package com.callaro.gpp.applesignin.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.callaro.commonlibrary.login.AuthComplete;
import com.callaro.commonlibrary.mainFramework;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import strings.StringTable;

public final class Api {
    /**
     * Shared by all sign-ins: each StartLogin call overwrites it, so only the latest caller's
     * callback receives a result.
     */
    public static AuthComplete authComplete;
    public static final Companion Companion = new Companion(null);

    public static final void StartLogin(String firstExtra, String secondExtra, AuthComplete authComplete) {
        Companion.StartLogin(firstExtra, secondExtra, authComplete);
    }

    public static final boolean canUseCustomTabs() {
        return Companion.canUseCustomTabs();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void setAuthComplete(AuthComplete authComplete) {
            Intrinsics.checkNotNullParameter(authComplete, StringTable.get(7384));
            Api.authComplete = authComplete;
        }

        public final AuthComplete getAuthComplete() {
            AuthComplete authComplete = Api.authComplete;
            if (authComplete != null) {
                return authComplete;
            }
            // Throws Kotlin's UninitializedPropertyAccessException when StartLogin has not run, so
            // the throw null after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(7383));
            throw null;
        }

        public final void StartLogin(String firstExtra, String secondExtra, AuthComplete authComplete) {
            // Each key string serves both as the parameter name in the null-check message and as
            // the extra key put on the intent.
            String firstKey = StringTable.get(7377);
            Intrinsics.checkNotNullParameter(firstExtra, firstKey);
            String secondKey = StringTable.get(7378);
            Intrinsics.checkNotNullParameter(secondExtra, secondKey);
            Intrinsics.checkNotNullParameter(authComplete, StringTable.get(7379));
            setAuthComplete(authComplete);
            Activity mainActivity = mainFramework.Companion.getMainActivity();
            // Throws NullPointerException if the framework has no main activity yet; the callback
            // has already been stored by then.
            Intrinsics.checkNotNull(mainActivity);
            Intent intent = new Intent(mainFramework.Companion.getMainActivity(), LoginHandlerActivity.class);
            intent.putExtra(firstKey, firstExtra);
            intent.putExtra(secondKey, secondExtra);
            mainActivity.startActivity(intent);
        }

        public final boolean canUseCustomTabs() {
            Intent intent = new Intent(StringTable.get(7380));
            Activity mainActivity = mainFramework.Companion.getMainActivity();
            Intrinsics.checkNotNull(mainActivity);
            // Flags 0 adds no filtering, and an empty list falls through to false. With two
            // matches where the first has a null serviceInfo and the second has the expected
            // package, the loop skips the first and returns true.
            List<ResolveInfo> list = mainActivity.getApplicationContext().getPackageManager().queryIntentServices(intent, 0);
            Intrinsics.checkNotNullExpressionValue(list, StringTable.get(7381));
            if (!list.isEmpty()) {
                for (ResolveInfo resolveInfo : list) {
                    ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                    if (serviceInfo != null && TextUtils.equals(serviceInfo.packageName, StringTable.get(7382))) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
