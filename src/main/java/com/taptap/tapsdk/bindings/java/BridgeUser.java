/*
 * Wraps a native user record with a user id and a contain-tap-info flag, which is passed to
 * SdkBridge.setCurrentUser. The public constructor allocates and owns the native struct. Release,
 * which finalization also calls, deletes it only while owned and then zeroes the address, so later
 * releases do nothing.
 */
package com.taptap.tapsdk.bindings.java;

public class BridgeUser {
  private transient long ptr;
  protected transient boolean memOwn;

  protected BridgeUser(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    ptr = cPtr;
  }

  protected static long getCPtr(BridgeUser obj) {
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
        BindingsJNI.delete_BridgeUser(ptr);
      }
      ptr = 0;
    }
  }

  public BridgeUser() {
    this(BindingsJNI.new_BridgeUser(), true);
  }

  public String getUserId() {
    return BindingsJNI.BridgeUser_user_id_get(ptr, this);
  }

  public boolean isContainTapInfo() {
    return BindingsJNI.BridgeUser_contain_tap_info_get(ptr, this);
  }

  public void setUserId(String value) {
    BindingsJNI.BridgeUser_user_id_set(ptr, this, value);
  }

  public void setContainTapInfo(boolean value) {
    BindingsJNI.BridgeUser_contain_tap_info_set(ptr, this, value);
  }
}
