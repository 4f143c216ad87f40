/*
 * Runs a sign-in flow inside a Custom Tab and reports the outcome to the calling activity through
 * setResult. onCreate reads the client id and redirect URL from the intent extras and builds an
 * authorization URI that carries a random state made for this instance. It launches that URI only
 * if getCustomTabsPackages finds a package that can handle it. The redirect comes back through
 * onNewIntent, where parseUri checks the state, takes a user id out of the token and passes code,
 * token and id to loginResultListener for an OK result. Failures end with the error code and a
 * message extra, while the back button or a resume without a redirect ends with the canceled code.
 */
package com.callaro.applesignin.unity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import strings.StringTable;

public final class AppleSignInCustomTabsActivity extends AppCompatActivity {
    /**
     * clientId and redirectUrl are set in onCreate from the intent extras, or from the fallback
     * string when an extra is missing. They are read through getters that throw while the field is
     * still null.
     */
    public String clientId;
    public String redirectUrl;
    private final String authEndpoint = StringTable.get(8123);
    private final String responseType = StringTable.get(8124);
    private final String responseMode = StringTable.get(8125);
    private final String scope = StringTable.get(8126);
    /**
     * Made once per activity instance in the constructor and sent in the authorization URI.
     * parseUri accepts a response only when its state parameter equals this value exactly, so a
     * recreated activity, which has a new UUID, rejects a response meant for the old instance.
     */
    private final String state;
    private final Function1<AppleSignInResult, Unit> loginResultListener;
    /**
     * Stays false until the end of the first onResume after onCreate and is true afterwards;
     * onResume uses it to tell the launch apart from a later return.
     */
    private boolean customTabsInit;

    public AppleSignInCustomTabsActivity() {
        String uuid = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(uuid, StringTable.get(8127));
        this.state = uuid;
        this.loginResultListener = new LoginResultListener();
    }

    /**
     * Lists the activities that handle a fixed query intent and keeps only those whose package
     * also resolves a service for a second action, so a package that matches the intent but has no
     * such service is dropped. onCreate treats an empty list as an error and does not launch the
     * tab.
     */
    private final ArrayList<ResolveInfo> getCustomTabsPackages(Context context) {
        List<ResolveInfo> queryIntentActivities;
        String str;
        PackageManager packageManager = context.getPackageManager();
        Intent queryIntent = new Intent().setAction(StringTable.get(8128))
                .addCategory(StringTable.get(8129)).setData(Uri.fromParts(StringTable.get(8130), StringTable.get(8131), null));
        Intrinsics.checkNotNullExpressionValue(queryIntent, StringTable.get(8132));
        // The MATCH_ALL flag is passed only on API 23 and above. Older versions query with 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            queryIntentActivities = packageManager.queryIntentActivities(queryIntent, PackageManager.MATCH_ALL);
            str = StringTable.get(8133);
        } else {
            queryIntentActivities = packageManager.queryIntentActivities(queryIntent, 0);
            str = StringTable.get(8134);
        }
        Intrinsics.checkNotNullExpressionValue(queryIntentActivities, str);
        ArrayList<ResolveInfo> packages = new ArrayList();
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            Intrinsics.checkNotNullExpressionValue(resolveInfo, StringTable.get(8135));
            Intent intent = new Intent();
            intent.setAction(StringTable.get(8136));
            intent.setPackage(resolveInfo.activityInfo.packageName);
            if (packageManager.resolveService(intent, 0) != null) {
                packages.add(resolveInfo);
            }
        }
        return packages;
    }

    /**
     * Checks the redirect in a fixed order: state, then id token, then code. The first failure
     * throws into the catch block, so the later checks never run.
     */
    private final void parseUri(Uri data) {
        String stateParameter = data.getQueryParameter(StringTable.get(8147));
        String code = data.getQueryParameter(StringTable.get(8148));
        String idToken = data.getQueryParameter(StringTable.get(8149));
        String error = data.getQueryParameter(StringTable.get(8150));
        Log.d(AppleSignInCustomTabsActivityKt.getTAG(), StringTable.get(8151) + data);
        try {
            // A missing state parameter counts as a mismatch.
            if (stateParameter == null || !stateParameter.equals(state)) {
                throw new Exception("Unexpected state in authorization response");
            }
            if (idToken == null || StringsKt.isBlank(idToken)) {
                throw new Exception(StringTable.get(8157));
            }

            // The token is split on a separator, and segment 1 (the second one) is Base64-decoded
            // with default flags. A token with fewer than two segments makes get(1) throw, and
            // bytes that are not JSON or lack the field make JSONObject throw; all of these are
            // caught below as errors.
            byte[] decoded = Base64.decode(StringsKt.split(idToken, new String[]{StringTable.get(8152)}, false, 0).get(1), 0);
            Intrinsics.checkNotNullExpressionValue(decoded, StringTable.get(8153));
            String userId = new JSONObject(new String(decoded, kotlin.text.Charsets.UTF_8)).getString(StringTable.get(8154));
            // The code is checked only after the token has been decoded, so a response missing
            // both values fails on the token check.
            if (code == null || StringsKt.isBlank(code)) {
                throw new Exception(StringTable.get(8156));
            }

            Function1<AppleSignInResult, Unit> loginResultListener = this.loginResultListener;
            Intrinsics.checkNotNullExpressionValue(userId, StringTable.get(8155));
            loginResultListener.invoke(new AppleSignInResult(code, idToken, userId));
        } catch (Exception e) {
            String message = StringTable.get(8158) + e;
            Log.e(AppleSignInCustomTabsActivityKt.getTAG(), message);
            AppleSignInCustomTabsActivity customTabsActivity = this;
            // The error extra holds the response's error query parameter, not the exception text.
            // When that parameter is absent, String.valueOf produces the text null.
            customTabsActivity.runOnUiThread(() -> {
                Intrinsics.checkNotNullParameter(customTabsActivity, StringTable.get(8159));
                Intent intent = new Intent();
                intent.putExtra(StringTable.get(8160), String.valueOf(error));
                customTabsActivity.setResult(AppleSignInCustomTabsActivityKt.getAPPLE_SIGN_IN_LOGIN_ERROR(), intent);
                customTabsActivity.finish();
            });
        }
        // parseUri is called from onNewIntent on the main thread, where runOnUiThread runs its
        // block at once. The result from the listener or from the catch block is therefore already
        // set when this finish runs.
        finish();
    }

    /**
     * A null field throws UninitializedPropertyAccessException through Intrinsics instead of
     * returning null, so any call before setClientId fails.
     */
    public final String getClientId() {
        String str = clientId;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(8161));
        throw null;
    }

    public final Function1<AppleSignInResult, Unit> getLoginResultListener() {
        return loginResultListener;
    }

    public final String getRedirectUrl() {
        String str = redirectUrl;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(8162));
        throw null;
    }

    /**
     * Ends with the canceled code and no data intent; a null view makes checkNotNullParameter
     * throw.
     */
    public final void onBackButtonClick(View view) {
        Intrinsics.checkNotNullParameter(view, StringTable.get(8163));
        setResult(AppleSignInCustomTabsActivityKt.getAPPLE_SIGN_IN_LOGIN_CANCELED());
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.callaro.gpp.applesignin.unity.R.layout.activity_apple_login);
        // A missing extra becomes the fallback string, which keeps the setter's non-null check
        // from throwing. The blank checks below then decide whether the value can be used.
        String stringExtra = getIntent().getStringExtra(StringTable.get(8164));
        if (stringExtra == null) {
            stringExtra = StringTable.get(8165);
        }
        setClientId(stringExtra);
        stringExtra = getIntent().getStringExtra(StringTable.get(8166));
        if (stringExtra == null) {
            stringExtra = StringTable.get(8165);
        }
        setRedirectUrl(stringExtra);
        String clientId = getClientId();
        if (clientId != null) {
            // The sign-in tab opens only when isBlank rejects neither value. Every other path falls
            // through to the error result at the end.
            if (!StringsKt.isBlank(clientId)) {
                String redirectUrl = getRedirectUrl();
                if (redirectUrl != null) {
                    if (!StringsKt.isBlank(redirectUrl)) {
                        try {
                            // The query is built by concatenating the endpoint, the fixed
                            // parameters, the client id, this instance's state and the redirect
                            // URL, in that order.
                            Uri authUri = Uri.parse(authEndpoint + StringTable.get(8167) + responseType + StringTable.get(8168) + responseMode + StringTable.get(8169) + getClientId() + StringTable.get(8170) + scope + StringTable.get(8171) + state + StringTable.get(8172) + getRedirectUrl());
                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                            Intrinsics.checkNotNullExpressionValue(customTabsIntent, StringTable.get(8173));
                            // With no qualifying package the tab is not launched. The error result
                            // carries a fixed message, and the return skips the fall-through error
                            // below.
                            if (getCustomTabsPackages(this).isEmpty()) {
                                String message = StringTable.get(8174);
                                Log.d(AppleSignInCustomTabsActivityKt.getTAG(), message);
                                AppleSignInCustomTabsActivity customTabsActivity = this;
                                customTabsActivity.runOnUiThread(() -> {
                                    Intrinsics.checkNotNullParameter(customTabsActivity, StringTable.get(8140));
                                    Intrinsics.checkNotNullParameter(message, StringTable.get(8141));
                                    Intent intent = new Intent();
                                    intent.putExtra(StringTable.get(8142), message);
                                    customTabsActivity.setResult(AppleSignInCustomTabsActivityKt.getAPPLE_SIGN_IN_LOGIN_ERROR(), intent);
                                    customTabsActivity.finish();
                                });
                                return;
                            }
                            // After launchUrl the activity stays open, and the outcome arrives
                            // later through onNewIntent or onResume.
                            customTabsIntent.launchUrl(this, authUri);
                            return;
                        } catch (Error error) {
                            Log.e(AppleSignInCustomTabsActivityKt.getTAG(), error.toString());
                            AppleSignInCustomTabsActivity customTabsActivity = this;
                            customTabsActivity.runOnUiThread(() -> {
                                Intrinsics.checkNotNullParameter(customTabsActivity, StringTable.get(8143));
                                Intrinsics.checkNotNullParameter(error, StringTable.get(8144));
                                Intent intent = new Intent();
                                intent.putExtra(StringTable.get(8145), error.toString());
                                customTabsActivity.setResult(AppleSignInCustomTabsActivityKt.getAPPLE_SIGN_IN_LOGIN_ERROR(), intent);
                                customTabsActivity.finish();
                            });
                            return;
                        }
                    }
                }
            }
        }
        // Reached when either value is blank. The message contains both values, so the log shows
        // which one was empty.
        String message = StringTable.get(8175) + getClientId() + StringTable.get(8176) + getRedirectUrl();
        Log.e(AppleSignInCustomTabsActivityKt.getTAG(), message);
        AppleSignInCustomTabsActivity customTabsActivity = this;
        customTabsActivity.runOnUiThread(() -> {
            Intrinsics.checkNotNullParameter(customTabsActivity, StringTable.get(8137));
            Intrinsics.checkNotNullParameter(message, StringTable.get(8138));
            Intent intent = new Intent();
            intent.putExtra(StringTable.get(8139), message);
            customTabsActivity.setResult(AppleSignInCustomTabsActivityKt.getAPPLE_SIGN_IN_LOGIN_ERROR(), intent);
            customTabsActivity.finish();
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                parseUri(data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (customTabsInit) {
            AppleSignInCustomTabsActivity customTabsActivity = this;
            customTabsActivity.runOnUiThread(() -> {
                Intrinsics.checkNotNullParameter(customTabsActivity, StringTable.get(8146));
                customTabsActivity.setResult(AppleSignInCustomTabsActivityKt.getAPPLE_SIGN_IN_LOGIN_CANCELED());
                customTabsActivity.finish();
            });
        }
        customTabsInit = true;
    }

    /**
     * A null argument makes checkNotNullParameter throw; onCreate always passes a non-null value.
     */
    public final void setClientId(String clientId) {
        Intrinsics.checkNotNullParameter(clientId, StringTable.get(8177));
        this.clientId = clientId;
    }

    public final void setRedirectUrl(String redirectUrl) {
        Intrinsics.checkNotNullParameter(redirectUrl, StringTable.get(8178));
        this.redirectUrl = redirectUrl;
    }

    /**
     * Kotlin function object of arity 1, hence super(1). invoke posts the OK result with the
     * result object as an extra, finishes on the UI thread and returns Unit.
     */
    private final class LoginResultListener extends Lambda<Unit> implements Function1<AppleSignInResult, Unit> {
        LoginResultListener() {
            super(1);
        }

        @Override
        public Unit invoke(AppleSignInResult appleSignInResult) {
            AppleSignInCustomTabsActivity customTabsActivity = AppleSignInCustomTabsActivity.this;
            customTabsActivity.runOnUiThread(() -> {
                Intrinsics.checkNotNullParameter(customTabsActivity, StringTable.get(326));
                Intent intent = new Intent();
                intent.putExtra(StringTable.get(327), appleSignInResult);
                customTabsActivity.setResult(AppleSignInCustomTabsActivityKt.getAPPLE_SIGN_IN_LOGIN_OK(), intent);
                customTabsActivity.finish();
            });
            return Unit.INSTANCE;
        }
    }
}
