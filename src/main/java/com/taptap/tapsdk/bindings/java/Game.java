/*
 * Wraps a native game object by address and forwards its ID and package-name queries through
 * TapSDKJNI. swigCMemOwn gates whether delete frees the native object, and delete zeroes the
 * address so repeated or finalizer calls do nothing. The public constructor creates and connects a
 * native object, while GetCurrent wraps the current game as owner.
 */
package com.taptap.tapsdk.bindings.java;

public class Game {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected Game(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Game obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TapSDKJNI.delete_Game(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

  /**
   * Clears Java ownership first so a later delete leaves the native object alone, then reports the
   * change to the native side.
   */
  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    TapSDKJNI.Game_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    TapSDKJNI.Game_change_ownership(this, swigCPtr, true);
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  public Game() {
    this(TapSDKJNI.new_Game(), true);
    TapSDKJNI.Game_director_connect(this, swigCPtr, true, true);
  }

  public static Game GetCurrent() {
    long cPtr = TapSDKJNI.Game_GetCurrent();
    return (cPtr == 0) ? null : new Game(cPtr, true);
  }

  public static void SetCurrent(Game iface) {
    // Passing null sends address 0 along with a null reference.
    TapSDKJNI.Game_SetCurrent(Game.getCPtr(iface), iface);
  }

  public String GetGameID() {
    return TapSDKJNI.Game_GetGameID(swigCPtr, this);
  }

  public String GetPackageName() {
    return TapSDKJNI.Game_GetPackageName(swigCPtr, this);
  }

}
