/*
 * Wraps a native game record that holds a client id and an identify string, read and written
 * through BindingsJNI using the stored address. Ownership follows the same rule as BridgeConfig:
 * the public constructor allocates and owns the struct, and release or finalization frees it at
 * most once before zeroing the address.
 */
package com.taptap.tapsdk.bindings.java;

public class BridgeGame {
  private transient long ptr;
  protected transient boolean memOwn;

  protected BridgeGame(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    ptr = cPtr;
  }

  protected static long getCPtr(BridgeGame obj) {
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
        BindingsJNI.delete_BridgeGame(ptr);
      }
      ptr = 0;
    }
  }

  public BridgeGame() {
    this(BindingsJNI.new_BridgeGame(), true);
  }

  public String getClientId() {
    return BindingsJNI.BridgeGame_client_id_get(ptr, this);
  }

  public String getIdentify() {
    return BindingsJNI.BridgeGame_identify_get(ptr, this);
  }

  public void setClientId(String value) {
    BindingsJNI.BridgeGame_client_id_set(ptr, this, value);
  }

  public void setIdentify(String value) {
    BindingsJNI.BridgeGame_identify_set(ptr, this, value);
  }
}
