/*
 * Holds a native record of device and app descriptors, all strings, reached through cPtr; each
 * getter and setter passes cPtr and this wrapper to a PlatformJNI field accessor. The public
 * constructor allocates a fresh record and owns it. Instances built through the protected
 * constructor, as Device.GetDeviceInfo does, take whatever ownership they are given. delete frees
 * the record only when owned and then zeroes cPtr.
 */
package com.taptap.tapsdk.bindings.java;

public class DeviceInfo {
  private transient long cPtr;
  private transient boolean ownsMemory;

  protected DeviceInfo(long cPtr, boolean ownsMemory) {
    this.ownsMemory = ownsMemory;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(DeviceInfo obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before the native free and cPtr is zeroed after it, so a second
   * call, including one from finalize, skips both steps; synchronized keeps concurrent callers
   * from both freeing.
   */
  public synchronized void delete() {
    if (cPtr != 0) {
      if (ownsMemory) {
        ownsMemory = false;
        PlatformJNI.delete_DeviceInfo(cPtr);
      }
      cPtr = 0;
    }
  }

  /**
   * Turning ownership off leaves freeing to another holder; delete then only zeroes cPtr.
   */
  protected void setMemOwn(boolean memOwn) {
    ownsMemory = memOwn;
  }

  public DeviceInfo() {
    this(PlatformJNI.new_DeviceInfo(), true);
  }

  /**
   * Getters read the native record at call time and cache nothing in Java, so each call crosses
   * into native code.
   */
  public String getAndroidId() {
    return PlatformJNI.DeviceInfo_android_id_get(cPtr, this);
  }

  public String getAppPackageName() {
    return PlatformJNI.DeviceInfo_app_package_name_get(cPtr, this);
  }

  public String getAppVersion() {
    return PlatformJNI.DeviceInfo_app_version_get(cPtr, this);
  }

  public String getCpuInfo() {
    return PlatformJNI.DeviceInfo_cpu_info_get(cPtr, this);
  }

  public String getDeviceVersion() {
    return PlatformJNI.DeviceInfo_device_version_get(cPtr, this);
  }

  public String getEngine() {
    return PlatformJNI.DeviceInfo_engine_get(cPtr, this);
  }

  public String getMobileType() {
    return PlatformJNI.DeviceInfo_mobile_type_get(cPtr, this);
  }

  public String getModel() {
    return PlatformJNI.DeviceInfo_model_get(cPtr, this);
  }

  public String getNetworkType() {
    return PlatformJNI.DeviceInfo_network_type_get(cPtr, this);
  }

  public String getOsVersion() {
    return PlatformJNI.DeviceInfo_os_version_get(cPtr, this);
  }

  public String getPlatform() {
    return PlatformJNI.DeviceInfo_platform_get(cPtr, this);
  }

  public String getRamSize() {
    return PlatformJNI.DeviceInfo_ram_size_get(cPtr, this);
  }

  public String getRomSize() {
    return PlatformJNI.DeviceInfo_rom_size_get(cPtr, this);
  }

  /**
   * Setters write straight into the native record, with no checks in Java on the string passed.
   */
  public void setAndroidId(String android_id) {
    PlatformJNI.DeviceInfo_android_id_set(cPtr, this, android_id);
  }

  public void setAppPackageName(String app_package_name) {
    PlatformJNI.DeviceInfo_app_package_name_set(cPtr, this, app_package_name);
  }

  public void setAppVersion(String app_version) {
    PlatformJNI.DeviceInfo_app_version_set(cPtr, this, app_version);
  }

  public void setCpuInfo(String cpu_info) {
    PlatformJNI.DeviceInfo_cpu_info_set(cPtr, this, cpu_info);
  }

  public void setDeviceVersion(String device_version) {
    PlatformJNI.DeviceInfo_device_version_set(cPtr, this, device_version);
  }

  public void setEngine(String engine) {
    PlatformJNI.DeviceInfo_engine_set(cPtr, this, engine);
  }

  public void setMobileType(String mobile_type) {
    PlatformJNI.DeviceInfo_mobile_type_set(cPtr, this, mobile_type);
  }

  public void setModel(String model) {
    PlatformJNI.DeviceInfo_model_set(cPtr, this, model);
  }

  public void setNetworkType(String network_type) {
    PlatformJNI.DeviceInfo_network_type_set(cPtr, this, network_type);
  }

  public void setOsVersion(String os_version) {
    PlatformJNI.DeviceInfo_os_version_set(cPtr, this, os_version);
  }

  public void setPlatform(String platform) {
    PlatformJNI.DeviceInfo_platform_set(cPtr, this, platform);
  }

  public void setRamSize(String ram_size) {
    PlatformJNI.DeviceInfo_ram_size_set(cPtr, this, ram_size);
  }

  public void setRomSize(String rom_size) {
    PlatformJNI.DeviceInfo_rom_size_set(cPtr, this, rom_size);
  }

}
