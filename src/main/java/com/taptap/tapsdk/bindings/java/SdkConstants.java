/*
 * Holds device-type and region ints whose values come from native getters. These are evaluated
 * once, when the interface is initialized, so the native library must be loadable by then.
 */
package com.taptap.tapsdk.bindings.java;

public interface SdkConstants {
  public final static int DEV_TYPE_LOCAL = BindingsJNI.DEV_TYPE_LOCAL_get();
  public final static int DEV_TYPE_SANDBOX = BindingsJNI.DEV_TYPE_SANDBOX_get();
  public final static int DEV_TYPE_CLOUD = BindingsJNI.DEV_TYPE_CLOUD_get();
  public final static int REGION_CN = BindingsJNI.REGION_CN_get();
  public final static int REGION_GLOBAL = BindingsJNI.REGION_GLOBAL_get();
  public final static int REGION_RND = BindingsJNI.REGION_RND_get();
}
