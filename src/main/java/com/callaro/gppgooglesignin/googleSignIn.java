/*
 * Holds one shared Google sign-in setup. initGoogle builds sign-in options that ask for email,
 * profile and a server auth code for the given client id, binds a client to the framework's main
 * activity, and signs out any account already cached. It also stores the completion callback and
 * an intent aimed at googleSignInIntent. logInGoogle starts that activity, which reads the client
 * and callback back through GetInstance. Each getter throws while its field is unset, so
 * initGoogle must run before logInGoogle, logOutGoogle or the sign-in activity.
 */
package com.callaro.gppgooglesignin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.callaro.commonlibrary.login.AuthComplete;
import com.callaro.commonlibrary.mainFramework;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import strings.StringTable;

public final class googleSignIn {

    /**
     * These fields start null and are filled only by initGoogle through the setters. The getters
     * throw instead of returning null, so a read before initGoogle fails at once.
     */
    public Activity mainActivity;
    public GoogleSignInOptions googleSignInOptions;
    public GoogleSignInClient googleSignInClient;
    public AuthComplete authComplete;
    public Intent signInActivity;

    /**
     * Built with the null marker, which routes to the private Companion constructor.
     */
    public static final googleSignIn.Companion Companion = new googleSignIn.Companion(null);
    /**
     * The single instance holds an Activity in mainActivity, which is what the static-field-leak
     * lint warns about.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static googleSignIn instance;


    /**
     * Delegates to the companion, which creates the object on the first call and returns that same
     * object on every later call.
     */
    public static final synchronized googleSignIn GetInstance() {
        return Companion.GetInstance();
    }

    /**
     * When the field is null, the Kotlin runtime call throws UninitializedPropertyAccessException,
     * so this getter never returns null.
     */
    public final Activity getMainActivity() {
        Activity activity = mainActivity;
        if (activity == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(3451));
        }

        return activity;
    }

    /**
     * Rejects a null value by throwing, which keeps the getter's non-null rule for every field set
     * through a setter.
     */
    public final void setMainActivity(Activity value) {
        Intrinsics.checkNotNullParameter(value,  StringTable.get(3460));
        mainActivity = value;
    }

    public final GoogleSignInOptions getGoogleSignInOptions() {
        GoogleSignInOptions options = googleSignInOptions;
        if (options == null) {
            Intrinsics.throwUninitializedPropertyAccessException( StringTable.get(3450));
        }

        return options;
    }

    public final void setGoogleSignInOptions(GoogleSignInOptions value) {
        Intrinsics.checkNotNullParameter(value,  StringTable.get(3459));
        googleSignInOptions = value;
    }

    public final GoogleSignInClient getGoogleSignInClient() {
        GoogleSignInClient client = googleSignInClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException( StringTable.get(3449));
        }

        return client;
    }

    public final void setGoogleSignInClient(GoogleSignInClient value) {
        Intrinsics.checkNotNullParameter(value,  StringTable.get(3458));
        googleSignInClient = value;
    }

    public final AuthComplete getAuthComplete() {
        AuthComplete complete = authComplete;
        if (complete == null) {
            Intrinsics.throwUninitializedPropertyAccessException( StringTable.get(3448));
        }

        return complete;
    }

    public final void setAuthComplete(AuthComplete authComplete) {
        Intrinsics.checkNotNullParameter(authComplete, StringTable.get(3457));
        this.authComplete = authComplete;
    }

    public final Intent getSignInActivity() {
        Intent intent = signInActivity;
        if (intent == null) {
            Intrinsics.throwUninitializedPropertyAccessException( StringTable.get(3452));
        }

        return intent;
    }

    public final void setSignInActivity(Intent value) {
        Intrinsics.checkNotNullParameter(value,  StringTable.get(3461));
        signInActivity = value;
    }

    /**
     * Order matters here: the options and the main activity must both be stored before
     * GoogleSignIn.getClient reads them back through the getters.
     */
    public final void initGoogle(String googleClientId, AuthComplete authComplete) {
        Intrinsics.checkNotNullParameter(googleClientId,  StringTable.get(3453));
        Intrinsics.checkNotNullParameter(authComplete,  StringTable.get(3454));
        // requestServerAuthCode makes a successful sign-in carry a one-time code for this client
        // id, which handleSignInResult sends on to the callback.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().requestServerAuthCode(googleClientId).build();
        Intrinsics.checkNotNullExpressionValue(options,  StringTable.get(3455));
        this.setGoogleSignInOptions(options);
        this.setMainActivity(mainFramework.Companion.getMainActivity());
        GoogleSignInClient client = GoogleSignIn.getClient(this.getMainActivity(), this.getGoogleSignInOptions());
        Intrinsics.checkNotNullExpressionValue(client,  StringTable.get(3456));
        this.setGoogleSignInClient(client);
        // getLastSignedInAccount returns null when nobody is cached; otherwise the old session is
        // signed out so the next sign-in starts fresh.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.getMainActivity());
        if (account != null) {
            this.getGoogleSignInClient().signOut();
        }

        this.setAuthComplete(authComplete);
        // The intent is only built here; logInGoogle starts it later.
        this.setSignInActivity(new Intent(this.getMainActivity(), googleSignInIntent.class));
    }

    /**
     * The result arrives later and asynchronously through the stored AuthComplete, not as a return
     * value.
     */
    public final void logInGoogle() {
        this.getMainActivity().startActivity(this.getSignInActivity());
    }

    /**
     * Does nothing when no account is cached. signOut returns a task that is not waited on, so
     * sign-out may still be running when this returns.
     */
    public final void logOutGoogle() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.getMainActivity());
        if (account != null) {
            this.getGoogleSignInClient().signOut();
        }

    }

    public static final class Companion {
        /**
         * The instance is checked twice, before and inside the class lock, so concurrent first
         * calls still create only one object.
         */
        public final synchronized googleSignIn GetInstance() {
            if (googleSignIn.instance == null) {
                synchronized(googleSignIn.class) {
                    if (googleSignIn.instance == null) {
                        googleSignIn.instance = new googleSignIn();
                    }
                }
            }

            return googleSignIn.instance;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
