/*
 * Declares the native entry points for device-level types: DeviceInfo property accessors, Window
 * foreground and background hooks, and a Device type whose native side can call back into Java
 * through the director_connect and change_ownership functions. The static initializer runs
 * swig_module_init when the class is first initialized, before any of its methods can run. The
 * static helpers at the end take a Java Device and return its id, directories, numeric type or
 * DeviceInfo address as plain strings, ints and longs.
 */
package com.taptap.tapsdk.bindings.java;

public class PlatformJNI {
  public final static native long new_DeviceInfo();
  public final static native void delete_DeviceInfo(long jarg1);
  public final static native String DeviceInfo_platform_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_platform_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_os_version_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_os_version_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_network_type_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_network_type_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_model_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_model_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_engine_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_engine_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_device_version_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_device_version_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_cpu_info_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_cpu_info_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_ram_size_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_ram_size_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_rom_size_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_rom_size_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_mobile_type_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_mobile_type_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_android_id_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_android_id_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_app_package_name_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_app_package_name_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_app_version_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_app_version_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  /**
   * Window has a native constructor and destructor, but its foreground and background hooks take
   * no address and act without an instance.
   */
  public final static native long new_Window();
  public final static native void delete_Window(long jarg1);
  public final static native void Window_OnForeground();
  public final static native void Window_OnBackground();
  public final static native void Device_change_ownership(Device obj, long cptr, boolean take_or_release);
  public final static native void Device_director_connect(Device obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native long new_Device();
  public final static native void delete_Device(long jarg1);
  public final static native String Device_GetDeviceID(long jarg1, Device jarg1_);
  public final static native int Device_GetDeviceType(long jarg1, Device jarg1_);
  /**
   * Calls the native base implementation of GetDeviceType directly instead of dispatching to a
   * Java override.
   */
  public final static native int Device_GetDeviceTypeSwigExplicitDevice(long jarg1, Device jarg1_);
  public final static native String Device_GetCaCertDir(long jarg1, Device jarg1_);
  public final static native String Device_GetCacheDir(long jarg1, Device jarg1_);
  /**
   * Returns a raw DeviceInfo address, not a Java wrapper.
   */
  public final static native long Device_GetDeviceInfo(long jarg1, Device jarg1_);
  public final static native void Device_SetCurrent(long jarg1, Device jarg1_);
  public final static native long Device_GetCurrent();
  static {
    swig_module_init();
  }
  private final static native void swig_module_init();
  /**
   * Each helper dereferences device directly, so a null device throws NullPointerException before
   * reaching native code.
   */
  public static String deviceId(Device device) {
    return device.GetDeviceID();
  }
  public static String deviceCaCertDir(Device device) {
    return device.GetCaCertDir();
  }
  public static String deviceCacheDir(Device device) {
    return device.GetCacheDir();
  }
  public static int deviceType(Device device) {
    // Flattens the enum returned by GetDeviceType into its int value through getValue.
    return device.GetDeviceType().getValue();
  }
  public static long deviceInfoPtr(Device device) {
    // Converts the DeviceInfo wrapper back to its native address with DeviceInfo.getCPtr, so
    // callers get a long instead of a Java object.
    return DeviceInfo.getCPtr(device.GetDeviceInfo());
  }
}
