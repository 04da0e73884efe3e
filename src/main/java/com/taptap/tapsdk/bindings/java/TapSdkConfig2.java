/*
 * Wraps a separate native Config struct through TapSDKJNI, with the same ownership rules as
 * BridgeConfig: the public constructor allocates and owns it, and release frees it at most once.
 * Unlike BridgeConfig, it exposes the region as a Region enum and converts to and from ints at the
 * native boundary.
 */
package com.taptap.tapsdk.bindings.java;

public class TapSdkConfig2 {
  private transient long ptr;
  protected transient boolean memOwn;

  protected TapSdkConfig2(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    ptr = cPtr;
  }

  protected static long getCPtr(TapSdkConfig2 obj) {
    return (obj == null) ? 0 : obj.ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    release();
  }

  public synchronized void release() {
    if (ptr != 0) {
      if (memOwn) {
        memOwn = false;
        TapSDKJNI.delete_Config(ptr);
      }
      ptr = 0;
    }
  }

  public TapSdkConfig2() {
    this(TapSDKJNI.new_Config(), true);
  }

  public String getSdkVersion() {
    return TapSDKJNI.Config_sdk_version_get(ptr, this);
  }

  public boolean isEnableDurationStatistics() {
    return TapSDKJNI.Config_enable_duration_statistics_get(ptr, this);
  }

  public Region getRegion() {
    return Region.fromValue(TapSDKJNI.Config_region_get(ptr, this));
  }

  public void setSdkVersion(String value) {
    TapSDKJNI.Config_sdk_version_set(ptr, this, value);
  }

  public void setEnableDurationStatistics(boolean enable) {
    TapSDKJNI.Config_enable_duration_statistics_set(ptr, this, enable);
  }

  public void setRegion(Region value) {
    // A null region throws NullPointerException here, before any native call.
    TapSDKJNI.Config_region_set(ptr, this, value.getValue());
  }
}
