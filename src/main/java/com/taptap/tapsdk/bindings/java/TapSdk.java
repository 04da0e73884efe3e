/*
 * Starts the SDK by passing a configuration's native address and the object itself to native init,
 * returning its success flag.
 */
package com.taptap.tapsdk.bindings.java;

public class TapSdk {
  public static boolean init(TapSdkConfig2 config) {
    return TapSDKJNI.Init(TapSdkConfig2.getCPtr(config), config);
  }

}
