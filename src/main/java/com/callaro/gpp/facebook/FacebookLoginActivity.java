/*
 * Runs the interactive Facebook login that FacebookLogin.login opens when no token is available.
 * onCreate sets the login behaviour and builds an activity-result launcher from the SDK's login
 * contract around the shared CallbackManager. It then registers a FacebookCallback on that same
 * manager and launches with the permission list. Each outcome (cancel, error or success) goes to
 * the FacebookLogin singleton's loginSuccess on this activity's UI thread, and the activity then
 * finishes. FacebookLogin.login must have run first, since getCallbackManager throws while the
 * manager is unset.
 */
package com.callaro.gpp.facebook;

import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.callaro.commonlibrary.Debug;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import strings.StringTable;

public final class FacebookLoginActivity extends AppCompatActivity {
    private final String EMAIL = StringTable.get(4576);
    private final String USER_POSTS = StringTable.get(4577);
    private final String AUTH_TYPE = StringTable.get(4578);
    private final String TAG = StringTable.get(4579);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The native Facebook app login is tried first, and the SDK falls back to its own dialog
        // when the app is unavailable.
        com.facebook.login.LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        final FacebookLoginActivity activity = this;
        // The result lambda only logs the request code, result code and data joined by a
        // separator. The outcome reaches FacebookLogin through the callback registered below on
        // the same manager.
        ActivityResultLauncher launcher = registerForActivityResult(com.facebook.login.LoginManager.getInstance().createLogInActivityResultContract(FacebookLogin.Companion.getCallbackManager(), null), result -> {
            Intrinsics.checkNotNullParameter(activity, StringTable.get(4580));
            String separator = StringTable.get(4581);
            Debug.Companion.Log(activity.TAG, String.valueOf(result.getRequestCode()) + separator + result.getResultCode() + separator + result.getData());
        });
        Intrinsics.checkNotNullExpressionValue(launcher, StringTable.get(4582));
        // The list passed to launch holds the EMAIL and USER_POSTS strings as the requested
        // permissions.
        final List permissions = CollectionsKt.listOf(new String[]{EMAIL, USER_POSTS});
        // Registered on the same manager that the contract uses, so the login result returned to
        // the launcher reaches these callbacks.
        com.facebook.login.LoginManager.getInstance().registerCallback(FacebookLogin.Companion.getCallbackManager(), new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onCancel() {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        FacebookLogin facebookLogin = FacebookLogin.Companion.GetInstance();
                        Intrinsics.checkNotNull(facebookLogin);
                        String message = StringTable.get(2266);
                        // A null result makes loginSuccess send code -999 with this cancel
                        // message.
                        facebookLogin.loginSuccess(null, message);
                        Debug.Companion.Log(activity.TAG, message);
                        // Each outcome finishes this activity only after loginSuccess has posted
                        // its report.
                        finish();
                    }
                });
            }

            @Override
            public void onError(final FacebookException exception) {
                Intrinsics.checkNotNullParameter(exception, StringTable.get(2273));
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        FacebookLogin facebookLogin = FacebookLogin.Companion.GetInstance();
                        Intrinsics.checkNotNull(facebookLogin);
                        // A null message becomes the text "null" through String.valueOf.
                        String localizedMessage = String.valueOf(exception.getLocalizedMessage());
                        String checkMessage = StringTable.get(2269);
                        Intrinsics.checkNotNullExpressionValue(localizedMessage, checkMessage);
                        // The error text goes out with code -999 through the same null-result path
                        // as a cancel.
                        facebookLogin.loginSuccess(null, localizedMessage);
                        String logMessage = String.valueOf(exception.getLocalizedMessage());
                        Intrinsics.checkNotNullExpressionValue(logMessage, checkMessage);
                        Debug.Companion.Log(activity.TAG, logMessage);
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess(final com.facebook.login.LoginResult loginResult) {
                Intrinsics.checkNotNullParameter(loginResult, StringTable.get(2274));
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        FacebookLogin facebookLogin = FacebookLogin.Companion.GetInstance();
                        Intrinsics.checkNotNull(facebookLogin);
                        // A non-null result makes loginSuccess send code 0 with the user id and
                        // token. The message argument is required here but is not sent.
                        facebookLogin.loginSuccess(loginResult, StringTable.get(2272));
                        finish();
                    }
                });
            }
        });
        // Launched on every call to onCreate, and the callbacks above finish the activity once a
        // result arrives.
        launcher.launch(permissions);
    }
}
