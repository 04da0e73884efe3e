/*
 * Wraps a native user object, created empty or from an identifier, and forwards identity queries
 * through TapSDKJNI. Both public constructors connect the new native object to this wrapper only
 * after the address is stored. GetCurrent wraps the current user as owner, so deleting or
 * finalizing that wrapper frees it.
 */
package com.taptap.tapsdk.bindings.java;

public class User {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected User(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(User obj) {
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
        TapSDKJNI.delete_TDSUser(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Drops ownership before delete, so the native object survives while this wrapper forgets its
   * address.
   */
  protected void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    TapSDKJNI.TDSUser_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    TapSDKJNI.TDSUser_change_ownership(this, swigCPtr, true);
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  public User() {
    this(TapSDKJNI.new_TDSUser__SWIG_1(), true);
    TapSDKJNI.TDSUser_director_connect(this, swigCPtr, true, true);
  }

  public static User GetCurrent() {
    long cPtr = TapSDKJNI.TDSUser_GetCurrent();
    return (cPtr == 0) ? null : new User(cPtr, true);
  }

  public static void SetCurrent(User iface) {
    TapSDKJNI.TDSUser_SetCurrent(User.getCPtr(iface), iface);
  }

  /**
   * Same sequence as the no-argument constructor, with the identifier handed to native
   * construction.
   */
  public User(String identifier) {
    this(TapSDKJNI.new_TDSUser__SWIG_0(identifier), true);
    TapSDKJNI.TDSUser_director_connect(this, swigCPtr, true, true);
  }

  public boolean ContainTapInfo() {
    return TapSDKJNI.TDSUser_ContainTapInfo(swigCPtr, this);
  }

  public String GetUserId() {
    // Chooses the native entry by exact runtime class, so every subclass, overriding or not, uses
    // the second call.
    return (this.getClass() == User.class) ? TapSDKJNI.TDSUser_GetUserId(swigCPtr, this) : TapSDKJNI.TDSUser_GetUserIdSwigExplicitTDSUser(swigCPtr, this);
  }

  public String GetUserName() {
    return TapSDKJNI.TDSUser_GetUserName(swigCPtr, this);
  }

}
