/*
 * Declares the native entry points behind the bridge classes in this package. Each wrapped native
 * struct gets a new_ constructor that returns its address as a long, a delete_ destructor, and
 * paired _get/_set accessors that take the address plus the owning Java object. The Bridge*
 * classes hold these addresses and send every property read and write through here. SdkConstants
 * reads its values through the argument-free _get functions, and SdkBridge forwards
 * initialization, the current game and user, and window state. Calling any method here before a
 * library implementing it is loaded throws UnsatisfiedLinkError.
 */
package com.taptap.tapsdk.bindings.java;

public class BindingsJNI {
  public final static native void OnWindowForeground();
  public final static native void OnWindowBackground();
  /**
   * Returns the address of a newly allocated native user; whoever holds it must free it exactly
   * once through delete_BridgeUser, which BridgeUser.release arranges for owning wrappers.
   */
  public final static native long new_BridgeUser();
  public final static native void delete_BridgeUser(long jarg1);
  /**
   * The Java object is passed beside its address, so JNI holds a reference to it for the length of
   * the call and its finalizer cannot free the address mid-call.
   */
  public final static native String BridgeUser_user_id_get(long jarg1, BridgeUser jarg1_);
  public final static native void BridgeUser_user_id_set(long jarg1, BridgeUser jarg1_, String jarg2);
  public final static native boolean BridgeUser_contain_tap_info_get(long jarg1, BridgeUser jarg1_);
  public final static native void BridgeUser_contain_tap_info_set(long jarg1, BridgeUser jarg1_, boolean jarg2);
  public final static native long new_BridgeGame();
  public final static native void delete_BridgeGame(long jarg1);
  public final static native String BridgeGame_client_id_get(long jarg1, BridgeGame jarg1_);
  public final static native void BridgeGame_client_id_set(long jarg1, BridgeGame jarg1_, String jarg2);
  public final static native String BridgeGame_identify_get(long jarg1, BridgeGame jarg1_);
  public final static native void BridgeGame_identify_set(long jarg1, BridgeGame jarg1_, String jarg2);
  public final static native long new_BridgeConfig();
  public final static native void delete_BridgeConfig(long jarg1);
  /**
   * These constant readers take no address; SdkConstants copies their results into static fields
   * once.
   */
  public final static native int DEV_TYPE_LOCAL_get();
  public final static native int DEV_TYPE_SANDBOX_get();
  public final static native int DEV_TYPE_CLOUD_get();
  public final static native int REGION_CN_get();
  public final static native int REGION_GLOBAL_get();
  public final static native int REGION_RND_get();
  public final static native String BridgeConfig_ca_dir_get(long jarg1, BridgeConfig jarg1_);
  public final static native void BridgeConfig_ca_dir_set(long jarg1, BridgeConfig jarg1_, String jarg2);
  public final static native String BridgeConfig_cache_dir_get(long jarg1, BridgeConfig jarg1_);
  public final static native void BridgeConfig_cache_dir_set(long jarg1, BridgeConfig jarg1_, String jarg2);
  public final static native int BridgeConfig_device_type_get(long jarg1, BridgeConfig jarg1_);
  public final static native void BridgeConfig_device_type_set(long jarg1, BridgeConfig jarg1_, int jarg2);
  public final static native String BridgeConfig_device_id_get(long jarg1, BridgeConfig jarg1_);
  public final static native void BridgeConfig_device_id_set(long jarg1, BridgeConfig jarg1_, String jarg2);
  public final static native String BridgeConfig_engine_get(long jarg1, BridgeConfig jarg1_);
  public final static native void BridgeConfig_engine_set(long jarg1, BridgeConfig jarg1_, String jarg2);
  public final static native String BridgeConfig_model_get(long jarg1, BridgeConfig jarg1_);
  public final static native void BridgeConfig_model_set(long jarg1, BridgeConfig jarg1_, String jarg2);
  public final static native String BridgeConfig_platform_get(long jarg1, BridgeConfig jarg1_);
  public final static native void BridgeConfig_platform_set(long jarg1, BridgeConfig jarg1_, String jarg2);
  public final static native String BridgeConfig_sdk_version_get(long jarg1, BridgeConfig jarg1_);
  public final static native void BridgeConfig_sdk_version_set(long jarg1, BridgeConfig jarg1_, String jarg2);
  public final static native boolean BridgeConfig_enable_duration_statistics_get(long jarg1, BridgeConfig jarg1_);
  public final static native void BridgeConfig_enable_duration_statistics_set(long jarg1, BridgeConfig jarg1_, boolean jarg2);
  public final static native int BridgeConfig_region_get(long jarg1, BridgeConfig jarg1_);
  public final static native void BridgeConfig_region_set(long jarg1, BridgeConfig jarg1_, int jarg2);
  /**
   * Takes the config's address, which is 0 when the Java config passed to SdkBridge.initSdk is
   * null.
   */
  public final static native void InitSDK(long jarg1, BridgeConfig jarg1_);
  public final static native void SetCurrentGame(long jarg1, BridgeGame jarg1_);
  public final static native void SetCurrentUser(long jarg1, BridgeUser jarg1_);
}
