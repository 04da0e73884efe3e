/*
 * Wraps a native device object held by address in swigCPtr, with swigCMemOwn deciding whether this
 * wrapper frees it. Construction creates a native object and connects it, GetCurrent wraps the
 * current one, and each getter forwards the stored address plus this wrapper to PlatformJNI.
 * delete, called directly or from finalize, frees the native object at most once and then zeroes
 * the address.
 */
package com.taptap.tapsdk.bindings.java;

public class Device {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected Device(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Device obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees only when owned, and zeroing the address afterwards makes later calls, including the one
   * from finalize, do nothing; synchronized keeps two callers from both passing the owned check.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlatformJNI.delete_Device(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    PlatformJNI.Device_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    PlatformJNI.Device_change_ownership(this, swigCPtr, true);
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  public Device() {
    this(PlatformJNI.new_Device(), true);
    // Must run after this(...) because it passes swigCPtr, which the delegated constructor sets.
    PlatformJNI.Device_director_connect(this, swigCPtr, true, true);
  }

  public static Device GetCurrent() {
    long cPtr = PlatformJNI.Device_GetCurrent();
    // The wrapper is built as owner, so deleting or finalizing it frees the native current device.
    return (cPtr == 0) ? null : new Device(cPtr, true);
  }

  public static void SetCurrent(Device iface) {
    PlatformJNI.Device_SetCurrent(Device.getCPtr(iface), iface);
  }

  public String GetCaCertDir() {
    return PlatformJNI.Device_GetCaCertDir(swigCPtr, this);
  }

  public String GetCacheDir() {
    return PlatformJNI.Device_GetCacheDir(swigCPtr, this);
  }

  public String GetDeviceID() {
    return PlatformJNI.Device_GetDeviceID(swigCPtr, this);
  }

  public DeviceInfo GetDeviceInfo() {
    long cPtr = PlatformJNI.Device_GetDeviceInfo(swigCPtr, this);
    return (cPtr == 0) ? null : new DeviceInfo(cPtr, true);
  }

  public DeviceType GetDeviceType() {
    // Picks the native entry by exact runtime class, so every subclass takes the second call.
    return DeviceType.fromValue((this.getClass() == Device.class) ? PlatformJNI.Device_GetDeviceType(swigCPtr, this) : PlatformJNI.Device_GetDeviceTypeSwigExplicitDevice(swigCPtr, this));
  }

}
