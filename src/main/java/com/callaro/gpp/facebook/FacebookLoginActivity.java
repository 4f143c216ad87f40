package com.callaro.gpp.facebook;

import android.os.Bundle;

import androidx.activity.result.b_2;
import androidx.appcompat.app.h;

import com.facebook.a0;
import com.facebook.c0;
import com.facebook.login.t;
import com.callaro.commonlibrary.Debug;

import f.s.i;
import f.x.c.j;

import java.util.List;

import strings.StringTable;

/**
 * Opened when the silent login in FacebookLogin cannot finish. It forwards every outcome to the
 * FacebookLogin singleton and then finishes.
 */
public final class FacebookLoginActivity extends h {
    private final String EMAIL = StringTable.get(4576);
    private final String USER_POSTS = StringTable.get(4577);
    private final String AUTH_TYPE = StringTable.get(4578);
    private final String TAG = StringTable.get(4579);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The login behavior is set before the launcher is registered and the login is started.
        com.facebook.login.x.j_2.d().A(t.NATIVE_WITH_FALLBACK);
        final FacebookLoginActivity activity = this;
        // AndroidX requires registerForActivityResult to be called before the activity is started,
        // so it happens here in onCreate. This callback only logs; the outcome travels through the
        // callback registered below.
        b_2 launcher = registerForActivityResult(com.facebook.login.x.j_2.d().g(FacebookLogin.Companion.getCallbackManager(), null), result -> {
            j.e(activity, StringTable.get(4580));
            Debug.Companion companion = Debug.Companion;
            String tag = activity.TAG;
            String separator = StringTable.get(4581);
            companion.Log(tag, String.valueOf(result.a()) + separator + result.b() + separator + result.c());
        });
        j.d(launcher, StringTable.get(4582));
        // The email and user-posts permissions are sent to the launcher.
        final List permissions = i.g(new String[]{EMAIL, USER_POSTS});
        // Registered on the callback manager created by FacebookLogin.login. getCallbackManager
        // throws if login has not run.
        com.facebook.login.x.j_2.d().s(FacebookLogin.Companion.getCallbackManager(), new a0<com.facebook.login.y>() {
            @Override
            public void onCancel() {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        FacebookLogin facebookLogin = FacebookLogin.Companion.GetInstance();
                        j.b(facebookLogin);
                        String message = StringTable.get(2266);
                        // A cancel is passed as a null result, so FacebookLogin reports it as code
                        // -999 with this message.
                        facebookLogin.loginSuccess(null, message);
                        Debug.Companion.Log(activity.TAG, message);
                        finish();
                    }
                });
            }

            @Override
            public void onError(final c0 exception) {
                j.e(exception, StringTable.get(2273));
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        FacebookLogin facebookLogin = FacebookLogin.Companion.GetInstance();
                        j.b(facebookLogin);
                        String localizedMessage = exception.getLocalizedMessage();
                        String checkMessage = StringTable.get(2269);
                        j.d(localizedMessage, checkMessage);
                        // Errors also go through loginSuccess with a null result, carrying the
                        // exception's message.
                        facebookLogin.loginSuccess(null, localizedMessage);
                        Debug.Companion companion = Debug.Companion;
                        String tag = activity.TAG;
                        String logMessage = exception.getLocalizedMessage();
                        j.d(logMessage, checkMessage);
                        companion.Log(tag, logMessage);
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess(final com.facebook.login.y loginResult) {
                j.e(loginResult, StringTable.get(2274));
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        FacebookLogin facebookLogin = FacebookLogin.Companion.GetInstance();
                        j.b(facebookLogin);
                        facebookLogin.loginSuccess(loginResult, StringTable.get(2272));
                        finish();
                    }
                });
            }
        });
        // Launched last, after the callback has been registered, so that no result can be missed.
        launcher.a(permissions);
    }
}
