/*
 * Exposes the native SDK calls as static methods and unwraps each Java bridge object to its native
 * address; a null argument passes address 0. Because the class implements SdkConstants, its
 * device-type and region ints are visible here.
 */
package com.taptap.tapsdk.bindings.java;

public class SdkBridge implements SdkConstants {
  public static void initSdk(BridgeConfig config) {
    BindingsJNI.InitSDK(BridgeConfig.getCPtr(config), config);
  }

  public static void onWindowBackground() {
    BindingsJNI.OnWindowBackground();
  }

  public static void onWindowForeground() {
    BindingsJNI.OnWindowForeground();
  }

  public static void setCurrentGame(BridgeGame game) {
    BindingsJNI.SetCurrentGame(BridgeGame.getCPtr(game), game);
  }

  public static void setCurrentUser(BridgeUser user) {
    BindingsJNI.SetCurrentUser(BridgeUser.getCPtr(user), user);
  }
}
