/*
 * Shared entry point for push messaging. initPushService stores the listener and sets up the
 * default Firebase app. getPushPermission, getPushToken, refreshToken and deleteToken then report
 * back only through that listener, mostly from asynchronous Firebase task callbacks.
 * getPushPermission either answers at once or opens permissionActivity, which later calls
 * setPermissionIsGranted. A listener must be set before any report, because getPushEventListener
 * throws while it is null.
 */
package com.callaro.gpppush;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.callaro.commonlibrary.Debug;
import com.callaro.commonlibrary.mainFramework;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

public final class gppPushService {
    /**
     * Public and nullable. Reads go through getPushEventListener, which throws when it is null.
     */
    public IPushEventComplete pushEventListener;
    private boolean isGranted;

    private static gppPushService instance;
    public static final Companion Companion = new Companion();

    /**
     * Returns the single lazily created service held by the companion.
     */
    public static final gppPushService getInstance() {
        return Companion.getInstance();
    }

    /**
     * Stores the listener first, then initializes the default Firebase app from the passed values
     * instead of from resource configuration. A default app that already exists (made at the app's
     * start from the resources) is kept, as GppFirebasePush.init does.
     */
    public final void initPushService(String identifier, String projectNumber, String projectId, String apiKey, IPushEventComplete listener) {
        // The listener is stored before any Firebase work, so it is in place even if app setup
        // fails afterward.
        this.setPushEventListener(listener);
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        builder.setApiKey(apiKey);
        builder.setGcmSenderId(projectNumber);
        builder.setApplicationId(identifier);
        builder.setProjectId(projectId);
        FirebaseOptions options = builder.build();
        Activity mainActivity = mainFramework.Companion.getMainActivity();
        Intrinsics.checkNotNull(mainActivity);
        // initializeApp throws if a default app already exists, so it is only called when the list
        // of apps is empty.
        if (FirebaseApp.getApps(mainActivity).isEmpty()) {
            FirebaseApp.initializeApp(mainActivity.getBaseContext(), options);
        }

    }

    /**
     * Forwards the answer only to the listener. The isGranted field changes only through
     * setGranted.
     */
    public final void setPermissionIsGranted(boolean isGranted) {
        getPushEventListener().onPermissionGranted(isGranted);
    }

    public final void getPushPermission() {
        Activity mainActivity = mainFramework.Companion.getMainActivity();
        // The runtime check runs only on API 33 (TIRAMISU) and up. Lower versions fall through and
        // report true straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intrinsics.checkNotNull(mainActivity);
            if (ContextCompat.checkSelfPermission(mainActivity.getBaseContext(), StringTable.get(10139)) != PackageManager.PERMISSION_GRANTED) {
                // The permission screen is started on the UI thread. Returning here means the
                // answer comes later from permissionActivity, not from this method.
                mainActivity.runOnUiThread(() -> {
                    Debug.Companion.Log(StringTable.get(10120));
                    Intent intent = new Intent(mainActivity, permissionActivity.class);
                    mainActivity.startActivity(intent);
                });
                return;
            }
        }

        // Reached on API levels below 33, or when the permission is already held.
        getPushEventListener().onPermissionGranted(true);
    }

    /**
     * Creating a channel whose id already exists does not add a second channel, so this method can
     * run more than once before the token request.
     */
    public final void getPushToken() {
        Activity mainActivity = mainFramework.Companion.getMainActivity();
        Intrinsics.checkNotNull(mainActivity);
        NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService(StringTable.get(10140));
        NotificationChannel notificationChannel = new NotificationChannel(StringTable.get(10142), StringTable.get(10143), NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);
        // The pattern alternates off and on times in milliseconds: wait 100, vibrate 200, then
        // pause 300.
        notificationChannel.setVibrationPattern(new long[]{100L, 200L, 300L});
        notificationManager.createNotificationChannel(notificationChannel);
        Debug.Companion.Log(StringTable.get(10145), StringTable.get(10144) + notificationChannel.getId() + " " + notificationChannel.getName());


        // Success and failure both arrive through onTokenReceived. On failure the value is a fixed
        // table string, so the listener has to tell it apart from a real token by its value.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                getPushEventListener().onTokenReceived(task.getResult());
            } else {
                getPushEventListener().onTokenReceived(StringTable.get(10123));
            }
        });
    }

    /**
     * Deletes the current token, then requests a new one, with two chained asynchronous callbacks
     * sharing one JSONObject. The listener gets status 0 and the new token, or -999 if either step
     * fails. The delete-failure branch uses its own table entries for keys and message.
     */
    public final void refreshToken() {
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(deleteTask -> {
            try {
                JSONObject jsonObject = new JSONObject();
                if (deleteTask.isSuccessful()) {
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(tokenTask -> {
                        try {
                            if (tokenTask.isSuccessful()) {
                                jsonObject.put(StringTable.get(10136), 0);
                                jsonObject.put(StringTable.get(10135), tokenTask.getResult());
                            } else {
                                jsonObject.put(StringTable.get(10136), -999);
                                jsonObject.put(StringTable.get(10135), StringTable.get(10137));
                            }
                            getPushEventListener().onTokenRefreshed(jsonObject.toString());
                        } catch (JSONException e) {
                            // Task listeners cannot throw checked exceptions, so JSONException is
                            // rethrown unchecked.
                            throw sneakyThrow(e);
                        }
                    });
                } else {
                    jsonObject.put(StringTable.get(10127), -999);
                    jsonObject.put(StringTable.get(10128), StringTable.get(10129));
                    getPushEventListener().onTokenRefreshed(jsonObject.toString());
                }
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        });
    }

    /**
     * On success the listener receives a fixed message. On failure it receives a prefix followed
     * by the exception's message, and string concatenation appends "null" when there is no
     * exception.
     */
    public final void deleteToken() {
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
            Exception exception = task.getException();
            getPushEventListener().onTokenDeleted(
                task.isSuccessful()
                    ? StringTable.get(10118)
                    : StringTable.get(10119) + (exception != null ? exception.getLocalizedMessage() : null)
            );
        });
    }

    /**
     * Throws UninitializedPropertyAccessException while no listener is set, so any report made
     * before initPushService fails here.
     */
    public final IPushEventComplete getPushEventListener() {
        IPushEventComplete listener = this.pushEventListener;
        if (listener == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(10138));
        }
        return listener;
    }

    public final void setPushEventListener(IPushEventComplete pushEventListener) {
        this.pushEventListener = pushEventListener;
    }

    public final boolean isGranted() {
        return this.isGranted;
    }

    public final void setGranted(boolean granted) {
        this.isGranted = granted;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates the service on the first call and returns that same object on every later call.
         */
        public final gppPushService getInstance() {
            if (gppPushService.instance == null) {
                gppPushService.instance = new gppPushService();
            }

            gppPushService service = gppPushService.instance;
            Intrinsics.checkNotNull(service);
            return service;
        }
    }

}
