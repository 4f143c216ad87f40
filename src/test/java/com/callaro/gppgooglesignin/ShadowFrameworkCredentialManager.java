package com.callaro.gppgooglesignin;

import android.content.Context;
import android.credentials.CredentialManager;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Drives the platform's credential service, which Robolectric leaves unanswered: the device has no
 * credential provider (NO_CREDENTIAL), unless a test sets the answer a provider would give.
 */
@Implements(value = CredentialManager.class, minSdk = 34)
public class ShadowFrameworkCredentialManager {
    static GetCredentialResponse response;
    static GetCredentialException error;

    static void reset() {
        response = null;
        error = new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "no provider");
    }

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancel,
            Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            if (response != null) callback.onResult(response);
            else callback.onError(error);
        });
    }
}
