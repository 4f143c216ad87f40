/*
 * Acts as a go-between that launches AppleSignInCustomTabsActivity for a result and turns that
 * result into a JSON payload for the AuthComplete stored in Api. onCreate copies two string extras
 * from its own intent onto the child intent. onActivityResult maps the result code to success or
 * error, and finish() closes this activity afterwards. Payloads are posted to the main activity's
 * UI thread, so delivery can happen after finish(). Api.StartLogin must have stored a callback
 * first, or delivery throws.
 */
package com.callaro.gpp.applesignin.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.callaro.applesignin.unity.AppleSignInCustomTabsActivity;
import com.callaro.applesignin.unity.AppleSignInCustomTabsActivityKt;
import com.callaro.applesignin.unity.AppleSignInResult;
import com.callaro.commonlibrary.Debug;
import com.callaro.commonlibrary.login.AuthComplete;
import com.callaro.commonlibrary.mainFramework;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import strings.StringTable;

public final class LoginHandlerActivity extends AppCompatActivity {
    /**
     * Sends code -999 with the given message. A null message leaves that key out, because
     * org.json's put removes a key when given a null value.
     */
    private final void sendError(final String message) {
        Activity mainActivity = mainFramework.Companion.getMainActivity();
        Intrinsics.checkNotNull(mainActivity);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    AuthComplete authComplete = Api.Companion.getAuthComplete();
                    JSONObject json = new JSONObject();
                    json.put(StringTable.get(1448), -999);
                    json.put(StringTable.get(1449), message);
                    String payload = json.toString();
                    Intrinsics.checkNotNullExpressionValue(payload, StringTable.get(1450));
                    authComplete.OnLoginCompleteReceived(payload);
                } catch (Throwable thrown) {
                    // JSONException from put is a checked exception, so rethrow passes it out of
                    // run without wrapping.
                    throw rethrow(thrown);
                }
            }
        });
    }

    private final void sendSuccess(final AppleSignInResult appleSignInResult) {
        Activity mainActivity = mainFramework.Companion.getMainActivity();
        Intrinsics.checkNotNull(mainActivity);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    Intrinsics.checkNotNullParameter(appleSignInResult, StringTable.get(1451));
                    // put returns the same JSONObject, so base, withCode, withIdToken and
                    // withUserId are all one object. A null code, token or user id leaves its key
                    // out.
                    JSONObject base = new JSONObject().put(StringTable.get(1452), 0).put(StringTable.get(1453), StringTable.get(1454));
                    String authorizationCode = appleSignInResult.getAuthorizationCode();
                    JSONObject withCode = base.put(StringTable.get(1455), authorizationCode);
                    String idToken = appleSignInResult.getIdToken();
                    JSONObject withIdToken = withCode.put(StringTable.get(1456), idToken);
                    String userId = appleSignInResult.getUserId();
                    JSONObject withUserId = withIdToken.put(StringTable.get(1457), userId);
                    AuthComplete authComplete = Api.Companion.getAuthComplete();
                    String payload = withUserId.toString();
                    Intrinsics.checkNotNullExpressionValue(payload, StringTable.get(1458));
                    authComplete.OnLoginCompleteReceived(payload);
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // requestCode is not examined, and only resultCode decides the branch below.
        Debug.Companion.Log(AppleSignInCustomTabsActivityKt.getTAG(), StringTable.get(1459) + resultCode);
        try {
            int canceledCode = AppleSignInCustomTabsActivityKt.getAPPLE_SIGN_IN_LOGIN_CANCELED();
            String canceledMessage = StringTable.get(1460);
            // Each failure branch throws an Exception whose message becomes the error text, and
            // the single catch below turns it into sendError.
            if (resultCode == canceledCode) {
                throw new Exception(canceledMessage);
            } else if (resultCode == AppleSignInCustomTabsActivityKt.getAPPLE_SIGN_IN_LOGIN_ERROR()) {
                // With an intent, the text is a prefix joined to the intent's string extra, which
                // reads as null when the extra is absent. Without an intent, a fixed message is
                // used.
                throw new Exception(intent != null ? StringTable.get(1461) + intent.getStringExtra(StringTable.get(1462)) : StringTable.get(1463));
            } else if (resultCode == AppleSignInCustomTabsActivityKt.getAPPLE_SIGN_IN_LOGIN_OK()) {
                if (intent == null) {
                    // An OK result with no intent is reported with the same message as a cancel.
                    throw new Exception(canceledMessage);
                }
                AppleSignInResult appleSignInResult = (AppleSignInResult) intent.getSerializableExtra(StringTable.get(1464));
                if (appleSignInResult == null) {
                    throw new Exception(StringTable.get(1465));
                }
                sendSuccess(appleSignInResult);
            } else {
                // Any result code other than the three checked above ends here as an error.
                throw new Exception(StringTable.get(1466));
            }
        } catch (Exception e) {
            sendError(e.getMessage());
        }
        // Reached after success and after every error alike, so this activity closes after a
        // single result.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A non-null bundle means the activity is being re-created from saved state after the
        // child activity was already launched. This check keeps it from being started twice.
        if (bundle == null) {
            Intent intent = new Intent(this, AppleSignInCustomTabsActivity.class);
            String firstKey = StringTable.get(1467);
            intent.putExtra(firstKey, getIntent().getStringExtra(firstKey));
            String secondKey = StringTable.get(1468);
            intent.putExtra(secondKey, getIntent().getStringExtra(secondKey));
            startActivityForResult(intent, AppleSignInCustomTabsActivityKt.getAPPLE_SIGN_IN_LOGIN());
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
