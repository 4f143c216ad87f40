/*
 * Wraps Facebook SDK login behind one shared FacebookLogin object and reports each outcome as a
 * JSON string to the AuthComplete listener given to init. init must run first, because every
 * report reads unityListener and throws UninitializedPropertyAccessException while it is unset.
 * login reuses an active token when it can. Otherwise it asks the SDK for the login status and, on
 * failure with no token, opens FacebookLoginActivity, which reads the static callbackManager
 * created by login and later calls loginSuccess on the singleton. logout clears WebView cookies
 * before logging out of the SDK, and reports use code 0 for success and -999 for errors.
 */
package com.callaro.gpp.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoginStatusCallback;
import com.facebook.CallbackManager;
import com.callaro.commonlibrary.Debug;
import com.callaro.commonlibrary.login.AuthComplete;
import com.callaro.commonlibrary.mainFramework;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.List;

import org.json.JSONObject;

import strings.StringTable;

public final class FacebookLogin {
    /**
     * Replaced by a fresh manager on every login call. FacebookLoginActivity reads it through
     * getCallbackManager, so it must be set before that activity starts.
     */
    public static CallbackManager callbackManager;
    @SuppressLint({"StaticFieldLeak"})
    private static FacebookLogin instance;
    public static final Companion Companion = new Companion(null);
    /**
     * Set only by init, and every report path throws while it is still null.
     */
    AuthComplete unityListener;
    private final String EMAIL = StringTable.get(1326);
    private final String USER_POSTS = StringTable.get(1327);
    final String TAG = StringTable.get(1328);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final CallbackManager getCallbackManager() {
            CallbackManager manager = FacebookLogin.callbackManager;
            if (manager != null) {
                return manager;
            }
            // Reached when login has never run, so the throw null after it is never executed.
            Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(827));
            throw null;
        }

        public final void setCallbackManager(CallbackManager callbackManager) {
            Intrinsics.checkNotNullParameter(callbackManager, StringTable.get(829));
            FacebookLogin.callbackManager = callbackManager;
        }

        /**
         * The first call creates the instance and each later call returns that same object. The
         * null check is repeated inside the lock on FacebookLogin.class.
         */
        public final synchronized FacebookLogin GetInstance() {
            if (FacebookLogin.instance == null) {
                synchronized (FacebookLogin.class) {
                    if (FacebookLogin.instance == null) {
                        FacebookLogin.instance = new FacebookLogin();
                    }
                }
            }
            return FacebookLogin.instance;
        }

        /**
         * A null activity falls back to the mainFramework main activity. Returns false only when
         * the package lookup throws NameNotFoundException.
         */
        public final boolean isFacebookAppInstalled(Activity activity) {
            if (activity == null) {
                activity = mainFramework.Companion.getMainActivity();
            }
            try {
                Intrinsics.checkNotNull(activity);
                // Only whether the package exists matters, and the returned info is dropped. If
                // both the argument and the main activity are null, checkNotNull throws a
                // NullPointerException that is not caught here.
                activity.getPackageManager().getPackageInfo(StringTable.get(828), PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException unused) {
                return false;
            }
        }

        /**
         * Looks up services answering an action taken from the string table and returns true at
         * the first one in the expected package. An empty result or no match gives false, and
         * entries with a null serviceInfo are skipped.
         */
        public final boolean canUseCustomTabs() {
            Intent intent = new Intent(StringTable.get(824));
            Activity mainActivity = mainFramework.Companion.getMainActivity();
            Intrinsics.checkNotNull(mainActivity);
            List<ResolveInfo> list = mainActivity.getApplicationContext().getPackageManager().queryIntentServices(intent, 0);
            Intrinsics.checkNotNullExpressionValue(list, StringTable.get(825));
            if (!list.isEmpty()) {
                for (ResolveInfo resolveInfo : list) {
                    ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                    if (serviceInfo != null && TextUtils.equals(serviceInfo.packageName, StringTable.get(826))) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static final synchronized FacebookLogin GetInstance() {
        return Companion.GetInstance();
    }

    public static final boolean canUseCustomTabs() {
        return Companion.canUseCustomTabs();
    }

    public static final boolean isFacebookAppInstalled(Activity activity) {
        return Companion.isFacebookAppInstalled(activity);
    }

    /**
     * A null activity falls back to the mainFramework main activity, for this call and for the
     * callbacks below.
     */
    public final void login(Activity activity) {
        // A Ref.ObjectRef holds the resolved activity so the nested callbacks below can read it.
        final Ref.ObjectRef<Activity> activityRef = new Ref.ObjectRef<>();
        activityRef.element = activity;
        if (activity == null) {
            activityRef.element = mainFramework.Companion.getMainActivity();
        }
        // Created before any branch, so even the early token return below replaces the shared
        // manager.
        Companion.setCallbackManager(CallbackManager.Factory.create());
        // When a current token exists and passes isCurrentAccessTokenActive(), it is reported at
        // once with code 0 and no UI is shown.
        if (AccessToken.Companion.getCurrentAccessToken() != null && AccessToken.Companion.isCurrentAccessTokenActive()) {
            AccessToken accessToken = AccessToken.Companion.getCurrentAccessToken();
            Intrinsics.checkNotNull(accessToken);
            AuthComplete authComplete = this.unityListener;
            if (authComplete != null) {
                // Sends code 0 with the token's user id and token string, and no SDK call or UI
                // follows.
                authComplete.OnLoginCompleteReceived(new FacebookCallbackData(0, accessToken.getUserId(), accessToken.getToken(), StringTable.get(1353)).toJsonString());
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(1354));
            throw null;
        }
        // A stored token that fails either check leads to logOut() on the login manager before the
        // new attempt. With no token this step is skipped.
        if (AccessToken.Companion.getCurrentAccessToken() != null && (!AccessToken.Companion.isCurrentAccessTokenActive() || !AccessToken.Companion.isDataAccessActive())) {
            com.facebook.login.LoginManager.getInstance().logOut();
        }
        // Throws NullPointerException here if no activity was passed and the framework has none.
        Activity current = activityRef.element;
        Intrinsics.checkNotNull(current);
        final FacebookLogin facebookLogin = this;
        // retrieveLoginStatus is started on the activity's UI thread, and its outcome arrives in
        // one of the three callbacks below.
        current.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                com.facebook.login.LoginManager loginManager = com.facebook.login.LoginManager.getInstance();
                Activity host = activityRef.element;
                Intrinsics.checkNotNull(host);
                loginManager.retrieveLoginStatus(host, new LoginStatusCallback() {
                    @Override
                    public void onCompleted(AccessToken accessToken) {
                        Intrinsics.checkNotNullParameter(accessToken, StringTable.get(1193));
                        AuthComplete authComplete = facebookLogin.unityListener;
                        if (authComplete != null) {
                            // Reports the retrieved token with code 0, in the same form as the
                            // early return above.
                            authComplete.OnLoginCompleteReceived(new FacebookCallbackData(0, accessToken.getUserId(), accessToken.getToken(), StringTable.get(1194)).toJsonString());
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(1195));
                            throw null;
                        }
                    }

                    @Override
                    public void onError(Exception exc) {
                        Intrinsics.checkNotNullParameter(exc, StringTable.get(1196));
                        Debug.Companion.Log(facebookLogin.TAG, StringTable.get(1197) + exc.getLocalizedMessage());
                        AuthComplete authComplete = facebookLogin.unityListener;
                        if (authComplete != null) {
                            String status = StringTable.get(1199);
                            // The same status string fills both the user id and token slots. A
                            // null localized message becomes the text null through String.valueOf.
                            authComplete.OnLoginCompleteReceived(new FacebookCallbackData(-999, status, status, String.valueOf(exc.getLocalizedMessage())).toJsonString());
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(1200));
                            throw null;
                        }
                    }

                    @Override
                    public void onFailure() {
                        Activity hostActivity = activityRef.element;
                        Intrinsics.checkNotNull(hostActivity);
                        // Posts back to the UI thread before reading the token or starting an
                        // activity.
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                Debug.Companion.Log(facebookLogin.TAG, StringTable.get(1192));
                                AccessToken currentToken = AccessToken.Companion.getCurrentAccessToken();
                                // The interactive FacebookLoginActivity starts only when no
                                // current token exists. When a token is present, this path reports
                                // nothing.
                                if (currentToken == null) {
                                    Activity target = activityRef.element;
                                    Intrinsics.checkNotNull(target);
                                    Intent intent = new Intent(target, FacebookLoginActivity.class);
                                    Activity context = activityRef.element;
                                    Intrinsics.checkNotNull(context);
                                    // FacebookLoginActivity takes over from here and reports
                                    // through loginSuccess.
                                    ContextCompat.startActivity(context, intent, null);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public final void init(AuthComplete authComplete) {
        try {
            Intrinsics.checkNotNullParameter(authComplete, StringTable.get(1347));
            // The SDK is initialised before the listener is stored. If fullyInitialize throws,
            // unityListener stays unset and later reports throw.
            FacebookSdk.fullyInitialize();
            FacebookSdk.setAutoLogAppEventsEnabled(false);
            this.unityListener = authComplete;
            String message = StringTable.get(1348);
            Log.d(this.TAG, message);
            // The init payload has code 0 and carries the same message that was just logged.
            String payload = new JSONObject().put(StringTable.get(1349), 0).put(StringTable.get(1350), message).toString();
            Intrinsics.checkNotNullExpressionValue(payload, StringTable.get(1351));
            AuthComplete listener = this.unityListener;
            if (listener != null) {
                listener.OnInitCompleteReceived(payload);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(1352));
                throw null;
            }
        } catch (Throwable thrown) {
            // Passes JSONException and any other failure out unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * A null loginResult means cancel or error: message is sent, with code -999. Otherwise
     * the result's token is sent with code 0. Both are posted to the main activity's UI thread.
     */
    public final void loginSuccess(final com.facebook.login.LoginResult loginResult, final String message) {
        // message must be non-null even on success, where it is not put in the payload because the
        // success text comes from the string table.
        Intrinsics.checkNotNullParameter(message, StringTable.get(1355));
        Debug.Companion.Log(this.TAG, StringTable.get(1356));
        if (loginResult == null) {
            Activity mainActivity = mainFramework.Companion.getMainActivity();
            Intrinsics.checkNotNull(mainActivity);
            final FacebookLogin facebookLogin = this;
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    AuthComplete authComplete = facebookLogin.unityListener;
                    if (authComplete != null) {
                        String status = StringTable.get(1333);
                        // The status string fills both the user id and token slots, as in login's
                        // onError, and message becomes the last field.
                        authComplete.OnLoginCompleteReceived(new FacebookCallbackData(-999, status, status, message).toJsonString());
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(1334));
                        throw null;
                    }
                }
            });
            return;
        }
        Activity mainActivity = mainFramework.Companion.getMainActivity();
        Intrinsics.checkNotNull(mainActivity);
        final FacebookLogin facebookLogin = this;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                AuthComplete authComplete = facebookLogin.unityListener;
                if (authComplete != null) {
                    // Both the user id and the token are read from the result's access token.
                    authComplete.OnLoginCompleteReceived(new FacebookCallbackData(0, loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken(), StringTable.get(1336)).toJsonString());
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(1337));
                    throw null;
                }
            }
        });
    }

    /**
     * A null activity falls back to the main activity. If there is none, checkNotNull throws
     * before anything is cleared.
     */
    public final void logout(Activity activity) {
        if (activity == null) {
            activity = mainFramework.Companion.getMainActivity();
        }
        Intrinsics.checkNotNull(activity);
        final FacebookLogin facebookLogin = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                final CookieManager cookieManager = CookieManager.getInstance();
                // Cookie removal is asynchronous. The SDK logout and the report happen only in
                // this callback, after removal finishes.
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public final void onReceiveValue(Boolean removed) {
                        try {
                            // removed tells whether any cookies were deleted and is only logged,
                            // so logout proceeds either way.
                            String message = StringTable.get(1340) + removed;
                            Log.d(StringTable.get(1341), message);
                            com.facebook.login.LoginManager loginManager = com.facebook.login.LoginManager.getInstance();
                            loginManager.logOut();
                            // The logout payload is code 0 with a fixed message.
                            String payload = new JSONObject().put(StringTable.get(1342), 0).put(StringTable.get(1343), StringTable.get(1344)).toString();
                            Intrinsics.checkNotNullExpressionValue(payload, StringTable.get(1345));
                            AuthComplete authComplete = facebookLogin.unityListener;
                            if (authComplete != null) {
                                authComplete.OnLogoutCompleteReceived(payload);
                                // flush runs only after the listener has been called. If the
                                // listener is unset, the throw below skips it.
                                cookieManager.flush();
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(1346));
                            throw null;
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }
                    }
                });
            }
        });
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
