/*
 * Java proxy for a native audio-bridge object, reached only through androidsdkJNI. It holds the
 * native address and a flag that says whether this proxy must free that object. Ownership can be
 * handed over with swigRelease, swigReleaseOwnership and swigTakeOwnership. The public constructor
 * builds the native object and connects it as a SWIG director, so native code can call back into
 * Java overrides. Each audio method sends its call to one of two native entry points, chosen by
 * the runtime class, and passes enums to native code as their swigValue.
 */
package com.lanrodex.sdk.jni;

import strings.StringTable;

public class IAndroidAudioBridge {
  /**
   * Address of the native object. Zero means there is none, or it has already been released or
   * deleted.
   */
  private transient long swigCPtr;
  /**
   * When true, delete frees the native object. When false, delete only detaches this proxy from
   * it.
   */
  protected transient boolean swigCMemOwn;

  protected IAndroidAudioBridge(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IAndroidAudioBridge obj) {
    // A null proxy maps to address 0, so native code receives a null pointer rather than a
    // NullPointerException being thrown here.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native object to the caller and returns its address, or 0 for null. It throws if
   * this proxy does not own the object. Ownership is cleared before delete, so delete only zeroes
   * the field and the returned pointer stays valid.
   */
  protected static long swigRelease(IAndroidAudioBridge obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException(StringTable.get(5765));
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that a finalizer and an explicit call cannot both free the object. The pointer
   * is zeroed in every case, so later calls pass 0 to native code.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        androidsdkJNI.delete_IAndroidAudioBridge(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public IAndroidAudioBridge() {
    // The new native object starts out owned by this proxy. The director connect runs after this()
    // so that swigCPtr is already set when it is used.
    this(androidsdkJNI.new_IAndroidAudioBridge(), true);
    androidsdkJNI.IAndroidAudioBridge_director_connect(this, swigCPtr, true, true);
  }

  protected void swigDirectorDisconnect() {
    // Ownership is dropped first, so delete detaches the proxy without freeing the native object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // The flag is updated here and on the native side together, so both agree on which one frees
    // the object.
    androidsdkJNI.IAndroidAudioBridge_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    androidsdkJNI.IAndroidAudioBridge_change_ownership(this, swigCPtr, true);
  }

  public boolean setCommunicationDevice(VxaRenderRoute renderRoute) {
    // On the exact base class the ordinary native call is made. A subclass uses the SwigExplicit
    // variant instead, so that a Java override calling super reaches the native base code and not
    // its own override again.
    return (getClass() == IAndroidAudioBridge.class) ? androidsdkJNI.IAndroidAudioBridge_setCommunicationDevice(swigCPtr, this, renderRoute.swigValue()) : androidsdkJNI.IAndroidAudioBridge_setCommunicationDeviceSwigExplicitIAndroidAudioBridge(swigCPtr, this, renderRoute.swigValue());
  }

  public void clearCommunicationDevice() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_clearCommunicationDevice(swigCPtr, this); else androidsdkJNI.IAndroidAudioBridge_clearCommunicationDeviceSwigExplicitIAndroidAudioBridge(swigCPtr, this);
  }

  public boolean connectBluetoothSco() {
    return (getClass() == IAndroidAudioBridge.class) ? androidsdkJNI.IAndroidAudioBridge_connectBluetoothSco(swigCPtr, this) : androidsdkJNI.IAndroidAudioBridge_connectBluetoothScoSwigExplicitIAndroidAudioBridge(swigCPtr, this);
  }

  public void disconnectBluetoothSco() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_disconnectBluetoothSco(swigCPtr, this); else androidsdkJNI.IAndroidAudioBridge_disconnectBluetoothScoSwigExplicitIAndroidAudioBridge(swigCPtr, this);
  }

  public void setAudioProcessingMode(VxaAudioProcessingMode audioProcessingMode) {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_setAudioProcessingMode(swigCPtr, this, audioProcessingMode.swigValue()); else androidsdkJNI.IAndroidAudioBridge_setAudioProcessingModeSwigExplicitIAndroidAudioBridge(swigCPtr, this, audioProcessingMode.swigValue());
  }

  public int getAndroidAPIVersion() {
    return (getClass() == IAndroidAudioBridge.class) ? androidsdkJNI.IAndroidAudioBridge_getAndroidAPIVersion(swigCPtr, this) : androidsdkJNI.IAndroidAudioBridge_getAndroidAPIVersionSwigExplicitIAndroidAudioBridge(swigCPtr, this);
  }

  public void setSpeakerphoneEnabled(boolean enabled) {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_setSpeakerphoneEnabled(swigCPtr, this, enabled); else androidsdkJNI.IAndroidAudioBridge_setSpeakerphoneEnabledSwigExplicitIAndroidAudioBridge(swigCPtr, this, enabled);
  }

  public VxaRenderRoute getCommunicationDevice() {
    // The native call returns an int, which swigToEnum turns back into a VxaRenderRoute.
    return VxaRenderRoute.swigToEnum((getClass() == IAndroidAudioBridge.class) ? androidsdkJNI.IAndroidAudioBridge_getCommunicationDevice(swigCPtr, this) : androidsdkJNI.IAndroidAudioBridge_getCommunicationDeviceSwigExplicitIAndroidAudioBridge(swigCPtr, this));
  }

  public void registerAudioRouteChangeListeners() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_registerAudioRouteChangeListeners(swigCPtr, this); else androidsdkJNI.IAndroidAudioBridge_registerAudioRouteChangeListenersSwigExplicitIAndroidAudioBridge(swigCPtr, this);
  }

  public void unregisterAudioRouteChangeListeners() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_unregisterAudioRouteChangeListeners(swigCPtr, this); else androidsdkJNI.IAndroidAudioBridge_unregisterAudioRouteChangeListenersSwigExplicitIAndroidAudioBridge(swigCPtr, this);
  }

  public void registerAudioInterruptionListener() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_registerAudioInterruptionListener(swigCPtr, this); else androidsdkJNI.IAndroidAudioBridge_registerAudioInterruptionListenerSwigExplicitIAndroidAudioBridge(swigCPtr, this);
  }

  public void unregisterAudioInterruptionListener() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_unregisterAudioInterruptionListener(swigCPtr, this); else androidsdkJNI.IAndroidAudioBridge_unregisterAudioInterruptionListenerSwigExplicitIAndroidAudioBridge(swigCPtr, this);
  }

}
