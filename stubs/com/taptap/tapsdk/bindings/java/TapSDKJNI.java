/*
 * Every method is a static native with no Java body, and the class loads no library itself, so a
 * call throws UnsatisfiedLinkError unless a library providing these methods was loaded first.
 */
package com.taptap.tapsdk.bindings.java;

/**
 * Stand-in for the maker's native SDK entry points behind Game, User, Region, TapSdk and
 * TapSdkConfig2: the natives those classes call, in the same convention as BindingsJNI (a long
 * native address with its Java wrapper beside it). The native side is the native stand-in's.
 */
public class TapSDKJNI {
  public final static native int Region_CN_get();
  public final static native int Region_Global_get();
  public final static native int Region_RND_get();
  public final static native boolean Init(long jarg1, TapSdkConfig2 jarg1_);
  public final static native long new_Config();
  public final static native void delete_Config(long jarg1);
  public final static native String Config_sdk_version_get(long jarg1, TapSdkConfig2 jarg1_);
  public final static native void Config_sdk_version_set(long jarg1, TapSdkConfig2 jarg1_, String jarg2);
  public final static native boolean Config_enable_duration_statistics_get(long jarg1, TapSdkConfig2 jarg1_);
  public final static native void Config_enable_duration_statistics_set(long jarg1, TapSdkConfig2 jarg1_, boolean jarg2);
  public final static native int Config_region_get(long jarg1, TapSdkConfig2 jarg1_);
  public final static native void Config_region_set(long jarg1, TapSdkConfig2 jarg1_, int jarg2);
  public final static native long new_Game();
  public final static native void delete_Game(long jarg1);
  public final static native void Game_change_ownership(Game self, long jarg1, boolean jarg2);
  public final static native void Game_director_connect(Game self, long jarg1, boolean jarg2, boolean jarg3);
  public final static native long Game_GetCurrent();
  public final static native void Game_SetCurrent(long jarg1, Game jarg1_);
  public final static native String Game_GetGameID(long jarg1, Game jarg1_);
  public final static native String Game_GetPackageName(long jarg1, Game jarg1_);
  public final static native long new_TDSUser__SWIG_0(String jarg1);
  public final static native long new_TDSUser__SWIG_1();
  public final static native void delete_TDSUser(long jarg1);
  public final static native void TDSUser_change_ownership(User self, long jarg1, boolean jarg2);
  public final static native void TDSUser_director_connect(User self, long jarg1, boolean jarg2, boolean jarg3);
  public final static native long TDSUser_GetCurrent();
  public final static native void TDSUser_SetCurrent(long jarg1, User jarg1_);
  public final static native boolean TDSUser_ContainTapInfo(long jarg1, User jarg1_);
  public final static native String TDSUser_GetUserId(long jarg1, User jarg1_);
  public final static native String TDSUser_GetUserIdSwigExplicitTDSUser(long jarg1, User jarg1_);
  public final static native String TDSUser_GetUserName(long jarg1, User jarg1_);
}
