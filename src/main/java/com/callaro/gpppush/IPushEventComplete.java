/*
 * Callbacks through which gppPushService reports token and notification-permission outcomes.
 */
package com.callaro.gpppush;

public interface IPushEventComplete {
    void onTokenReceived(String token);

    void onTokenRefreshed(String token);

    void onTokenDeleted(String message);

    void onPermissionGranted(boolean isGranted);
}
