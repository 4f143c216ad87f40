/*
 * Forwards each IPushEventComplete callback, with its argument unchanged, to a matching native
 * method, so push results reach code implemented outside Java through JNI.
 */
package com.callaro.gpppush;

public final class PushEventCompleteImplementation implements IPushEventComplete {
    /**
     * Declared native, so calling it with no native implementation registered throws
     * UnsatisfiedLinkError.
     */
    public final native void externalOnTokenReceived(String token);

    public final native void externalOnTokenRefreshed(String token);

    public final native void externalOnTokenDeleted(String message);

    public final native void externalOnPermissionGranted(boolean isGranted);

    @Override
    public void onTokenReceived(String token) {
        externalOnTokenReceived(token);
    }

    @Override
    public void onTokenRefreshed(String token) {
        externalOnTokenRefreshed(token);
    }

    @Override
    public void onTokenDeleted(String message) {
        externalOnTokenDeleted(message);
    }

    @Override
    public void onPermissionGranted(boolean isGranted) {
        externalOnPermissionGranted(isGranted);
    }
}
