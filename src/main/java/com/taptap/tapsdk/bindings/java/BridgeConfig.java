/*
 * Wraps a native config struct: the constructor allocates it, each accessor forwards the stored
 * address to BindingsJNI, and release frees it once. An instance is filled in through its setters
 * and then handed to SdkBridge.initSdk.
 */
package com.taptap.tapsdk.bindings.java;

public class BridgeConfig {
  /**
   * Native address; 0 once released.
   */
  private transient long ptr;
  /**
   * True only when this object must free the native struct; it is cleared before deletion so that
   * a second release cannot free the struct again.
   */
  protected transient boolean memOwn;

  protected BridgeConfig(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    ptr = cPtr;
  }

  /**
   * Maps a null wrapper to address 0, so native calls can receive a null config.
   */
  protected static long getCPtr(BridgeConfig obj) {
    return (obj == null) ? 0 : obj.ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    release();
  }

  /**
   * Synchronized so that concurrent release calls, or a release racing the finalizer, free the
   * struct at most once; a non-owning wrapper only forgets its address.
   */
  public synchronized void release() {
    if (ptr != 0) {
      if (memOwn) {
        memOwn = false;
        BindingsJNI.delete_BridgeConfig(ptr);
      }
      ptr = 0;
    }
  }

  /**
   * Allocates a fresh native struct and takes ownership of it.
   */
  public BridgeConfig() {
    this(BindingsJNI.new_BridgeConfig(), true);
  }

  public String getCaDir() {
    return BindingsJNI.BridgeConfig_ca_dir_get(ptr, this);
  }

  public String getCacheDir() {
    return BindingsJNI.BridgeConfig_cache_dir_get(ptr, this);
  }

  public int getDeviceType() {
    return BindingsJNI.BridgeConfig_device_type_get(ptr, this);
  }

  public String getDeviceId() {
    return BindingsJNI.BridgeConfig_device_id_get(ptr, this);
  }

  public String getEngine() {
    return BindingsJNI.BridgeConfig_engine_get(ptr, this);
  }

  public String getModel() {
    return BindingsJNI.BridgeConfig_model_get(ptr, this);
  }

  public String getPlatform() {
    return BindingsJNI.BridgeConfig_platform_get(ptr, this);
  }

  public String getSdkVersion() {
    return BindingsJNI.BridgeConfig_sdk_version_get(ptr, this);
  }

  public boolean isEnableDurationStatistics() {
    return BindingsJNI.BridgeConfig_enable_duration_statistics_get(ptr, this);
  }

  public int getRegion() {
    return BindingsJNI.BridgeConfig_region_get(ptr, this);
  }

  public void setCaDir(String value) {
    BindingsJNI.BridgeConfig_ca_dir_set(ptr, this, value);
  }

  public void setCacheDir(String value) {
    BindingsJNI.BridgeConfig_cache_dir_set(ptr, this, value);
  }

  public void setDeviceType(int type) {
    BindingsJNI.BridgeConfig_device_type_set(ptr, this, type);
  }

  public void setDeviceId(String value) {
    BindingsJNI.BridgeConfig_device_id_set(ptr, this, value);
  }

  public void setEngine(String value) {
    BindingsJNI.BridgeConfig_engine_set(ptr, this, value);
  }

  public void setModel(String value) {
    BindingsJNI.BridgeConfig_model_set(ptr, this, value);
  }

  public void setPlatform(String value) {
    BindingsJNI.BridgeConfig_platform_set(ptr, this, value);
  }

  public void setSdkVersion(String value) {
    BindingsJNI.BridgeConfig_sdk_version_set(ptr, this, value);
  }

  public void setRegion(int type) {
    BindingsJNI.BridgeConfig_region_set(ptr, this, type);
  }

  public void setEnableDurationStatistics(boolean enable) {
    BindingsJNI.BridgeConfig_enable_duration_statistics_set(ptr, this, enable);
  }
}
