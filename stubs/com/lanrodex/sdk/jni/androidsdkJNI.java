package com.lanrodex.sdk.jni;

/**
 * Stand-in for the voice SDK's generated JNI class androidsdkJNI, whose native library is not part
 * of this code: the members IAndroidAudioBridge calls, as plain Java. A new bridge gets a fresh
 * pointer; connecting the director and deleting keep nothing. The base class's own methods (reached
 * only by a bridge that does not override them) do nothing and answer false, 0 or Unknown.
 */
public final class androidsdkJNI {
    /**
     * Pointers here count up from 1, so each new bridge gets a distinct nonzero value, where
     * SWIG's native code returns the address of a new C++ object.
     */
    private static long nextPointer = 1;

    private androidsdkJNI() {
    }

    public static synchronized long new_IAndroidAudioBridge() {
        return nextPointer++;
    }

    /**
     * SWIG's native code frees the C++ object here, but this stub frees nothing.
     */
    public static void delete_IAndroidAudioBridge(long cPtr) {
    }

    /**
     * In SWIG, this ties the C++ director to the Java object so native virtual calls reach its
     * overrides, but here nothing is tied.
     */
    public static void IAndroidAudioBridge_director_connect(IAndroidAudioBridge self, long cPtr, boolean memOwn, boolean weakGlobal) {
    }

    public static void IAndroidAudioBridge_change_ownership(IAndroidAudioBridge self, long cPtr, boolean takeOrRelease) {
    }

    public static boolean IAndroidAudioBridge_setCommunicationDevice(long cPtr, IAndroidAudioBridge self, int renderRoute) { return false; }
    public static boolean IAndroidAudioBridge_setCommunicationDeviceSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self, int renderRoute) { return false; }
    public static void IAndroidAudioBridge_clearCommunicationDevice(long cPtr, IAndroidAudioBridge self) { }
    public static void IAndroidAudioBridge_clearCommunicationDeviceSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { }
    public static boolean IAndroidAudioBridge_connectBluetoothSco(long cPtr, IAndroidAudioBridge self) { return false; }
    public static boolean IAndroidAudioBridge_connectBluetoothScoSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { return false; }
    public static void IAndroidAudioBridge_disconnectBluetoothSco(long cPtr, IAndroidAudioBridge self) { }
    public static void IAndroidAudioBridge_disconnectBluetoothScoSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { }
    public static void IAndroidAudioBridge_setAudioProcessingMode(long cPtr, IAndroidAudioBridge self, int audioProcessingMode) { }
    public static void IAndroidAudioBridge_setAudioProcessingModeSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self, int audioProcessingMode) { }
    public static int IAndroidAudioBridge_getAndroidAPIVersion(long cPtr, IAndroidAudioBridge self) { return 0; }
    public static int IAndroidAudioBridge_getAndroidAPIVersionSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { return 0; }
    public static void IAndroidAudioBridge_setSpeakerphoneEnabled(long cPtr, IAndroidAudioBridge self, boolean enabled) { }
    public static void IAndroidAudioBridge_setSpeakerphoneEnabledSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self, boolean enabled) { }
    public static int IAndroidAudioBridge_getCommunicationDevice(long cPtr, IAndroidAudioBridge self) { return VxaRenderRoute.Unknown.swigValue(); }
    public static int IAndroidAudioBridge_getCommunicationDeviceSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { return VxaRenderRoute.Unknown.swigValue(); }
    public static void IAndroidAudioBridge_registerAudioRouteChangeListeners(long cPtr, IAndroidAudioBridge self) { }
    public static void IAndroidAudioBridge_registerAudioRouteChangeListenersSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { }
    public static void IAndroidAudioBridge_unregisterAudioRouteChangeListeners(long cPtr, IAndroidAudioBridge self) { }
    public static void IAndroidAudioBridge_unregisterAudioRouteChangeListenersSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { }
    public static void IAndroidAudioBridge_registerAudioInterruptionListener(long cPtr, IAndroidAudioBridge self) { }
    public static void IAndroidAudioBridge_registerAudioInterruptionListenerSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { }
    public static void IAndroidAudioBridge_unregisterAudioInterruptionListener(long cPtr, IAndroidAudioBridge self) { }
    public static void IAndroidAudioBridge_unregisterAudioInterruptionListenerSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { }
}
