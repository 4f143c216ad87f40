/*
 * An activity that runs the Google sign-in screen for the client stored in googleSignIn, reports
 * the outcome to the stored AuthComplete as a JSON string, and then finishes. On a fresh creation,
 * onCreate calls startSignInIntent, which launches the client's sign-in intent through
 * resultLauncher. The launcher's callback turns a success-like result into a task for
 * handleSignInResult. For any other result, it retries once if sign-in is still in progress, and
 * otherwise reports the raw result code. retryCount is shared between that callback and
 * startSignInIntent.
 */
package com.callaro.gppgooglesignin;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.callaro.commonlibrary.Debug;
import com.callaro.commonlibrary.login.AuthComplete;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

public final class googleSignInIntent extends AppCompatActivity {
    /**
     * The launcher is registered as a field initializer, so registration happens before the
     * activity starts, which the activity-result API requires.
     */
    private final ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) ->
            {
                try {
                    Intrinsics.checkNotNullParameter(this,  StringTable.get(5259));
                    Debug.Companion.Log( StringTable.get(5261),  StringTable.get(5260) + result.getResultCode());
                    Intent intent = result.getData();
                    // RESULT_OK (-1) and RESULT_FIRST_USER (1) go to the account task. Any other
                    // code, such as RESULT_CANCELED (0), takes the else branch.
                    if (result.getResultCode() == RESULT_FIRST_USER || result.getResultCode() == RESULT_OK) {
                        // The task built from the returned intent is already complete, so
                        // handleSignInResult can read its result without waiting.
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                        Intrinsics.checkNotNullExpressionValue(task,  StringTable.get(5266));
                        this.handleSignInResult(task);
                    } else {
                        // A cancelled or backed-out screen may return no data intent, and then no
                        // status either.
                        GoogleSignInResult signInResult = intent != null ? Auth.GoogleSignInApi.getSignInResultFromIntent(intent) : null;
                        Status status = signInResult != null ? signInResult.getStatus() : null;
                        Integer statusCode = status != null ? status.getStatusCode() : null;
                        // A sign-in still in progress is started again while retries are left
                        if (statusCode != null && statusCode == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
                            Debug.Companion.Log( StringTable.get(5261),  StringTable.get(5262));
                            // retryCount starts at 1, so at most one relaunch happens. A second
                            // in-progress status falls through and is reported like any other
                            // failure.
                            if (this.retryCount > 0) {
                                --this.retryCount;
                                this.startSignInIntent();
                                return;
                            }
                        }

                        // The same result code is stored twice, first as a number and then as
                        // text. For example, code 0 gives the values 0 and "0".
                        JSONObject json = new JSONObject().put( StringTable.get(5263), result.getResultCode());
                        json = json.put( StringTable.get(5264), String.valueOf(result.getResultCode()));
                        googleSignIn signIn = googleSignIn.Companion.GetInstance();
                        Intrinsics.checkNotNull(signIn);
                        AuthComplete authComplete = signIn.getAuthComplete();
                        String message = json.toString();
                        Intrinsics.checkNotNullExpressionValue(message,  StringTable.get(5265));
                        // Only this path and handleSignInResult call finish. The retry path
                        // returns early and keeps the activity open for the relaunched request.
                        authComplete.OnLoginCompleteReceived(message);
                        this.finish();
                    }
                } catch (JSONException e) {
                    // The result lambda cannot declare JSONException, so it is rethrown unchecked.
                    throw sneakyThrow(e);
                }
            });
    private int retryCount = 1;

    /**
     * Reads the client through the shared instance, so initGoogle must already have run; otherwise
     * the getter throws.
     */
    private final void startSignInIntent() {
        googleSignIn signIn = googleSignIn.Companion.GetInstance();
        Intrinsics.checkNotNull(signIn);
        Intent signInIntent = signIn.getGoogleSignInClient().getSignInIntent();
        Intrinsics.checkNotNullExpressionValue(signInIntent,  StringTable.get(5267));
        resultLauncher.launch(signInIntent);
    }

    /**
     * getResult(ApiException.class) either returns the account or throws ApiException. Both
     * branches send a JSON with a status and a value under the same two keys, then the finally
     * block closes the activity.
     */
    private final void handleSignInResult(Task<GoogleSignInAccount> completedTask) throws JSONException {
        String keyServerCode =  StringTable.get(5257);
        String keyStatus =  StringTable.get(5258);
        String keyLogMessage =  StringTable.get(5256);
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            JSONObject json = (new JSONObject())
                    .put(keyStatus, 0)
                    .put(keyServerCode, account.getServerAuthCode());
            googleSignIn signIn = googleSignIn.Companion.GetInstance();
            Intrinsics.checkNotNull(signIn);
            AuthComplete authComplete = signIn.getAuthComplete();
            String message = json.toString();
            Intrinsics.checkNotNullExpressionValue(message, keyLogMessage);
            authComplete.OnLoginCompleteReceived(message);
        } catch (ApiException e) {
            // On failure, the status is the ApiException code and the value under the auth-code
            // key is the error message, so receivers must read the status to tell the two apart.
            JSONObject json = (new JSONObject())
                    .put(keyStatus, e.getStatusCode())
                    .put(keyServerCode, e.getLocalizedMessage());
            googleSignIn signIn = googleSignIn.Companion.GetInstance();
            Intrinsics.checkNotNull(signIn);
            AuthComplete authComplete = signIn.getAuthComplete();
            String message = json.toString();
            Intrinsics.checkNotNullExpressionValue(message, keyLogMessage);
            authComplete.OnLoginCompleteReceived(message);
        }
        finally {
            // Runs after either branch, and also if the callback throws, so the activity never
            // stays open after a result.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh creation starts the sign-in request. A recreated activity (after rotation, say)
        // keeps waiting for the pending one, whose result comes back to its launcher.
        if (savedInstanceState == null) {
            startSignInIntent();
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
