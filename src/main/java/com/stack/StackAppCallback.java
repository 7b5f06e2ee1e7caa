/*
 * Java peer of a native callback object whose methods can be overridden in subclasses. The
 * constructor allocates the native object, records that this instance owns it, and connects the
 * two so the native side holds this Java object. Each callback method forwards its arguments to a
 * native entry, choosing one of two variants by the runtime class. Ownership can be handed over or
 * taken back later. delete, also reached from finalize, frees the native object only while this
 * instance owns it, and then zeroes the pointer.
 */
package com.stack;

// Director class: subclasses override the callbacks; the base class forwards them to the native implementation.
public class StackAppCallback {
  /**
   * Address of the native object; zero once delete has run, after which the callback methods pass
   * zero to native code.
   */
  public transient long swigCPtr;
  /**
   * True while this instance is responsible for freeing the native object; delete checks it before
   * freeing.
   */
  public transient boolean nativeOwned;

  /**
   * Synchronized and idempotent: after the first call the pointer is zero, so a later call does
   * nothing, such as one from finalize after an explicit delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (nativeOwned) {
        nativeOwned = false;
        threevaysuaJNI.delete_StackAppCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete(); 
  }

  /**
   * Tells the native side as well as setting the local flag, so both record the same owner.
   */
  public void swigTakeOwnership() {
    nativeOwned = true;
    threevaysuaJNI.StackAppCallback_change_ownership(this, swigCPtr, true);
  }

  public void swigReleaseOwnership() {
    nativeOwned = false;
    threevaysuaJNI.StackAppCallback_change_ownership(this, swigCPtr, false);
  }

  public StackAppCallback() {
    long cPtr = threevaysuaJNI.new_StackAppCallback();
    nativeOwned = true;
    swigCPtr = cPtr;
    // Must run after swigCPtr is assigned, because the pointer and the ownership flag passed here
    // are read from the fields.
    threevaysuaJNI.StackAppCallback_director_connect(this, swigCPtr, nativeOwned, true);
  }

  public void onStarted(String msg) {
    // An object that is exactly StackAppCallback uses the plain entry. Any subclass uses the
    // Explicit entry, even one that does not override this method. The same test is repeated in
    // every callback below.
    if (getClass() == StackAppCallback.class) threevaysuaJNI.StackAppCallback_onStarted(swigCPtr, this, msg); else threevaysuaJNI.StackAppCallback_onStartedSwigExplicitStackAppCallback(swigCPtr, this, msg);
  }

  public void onStopped(int err) {
    if (getClass() == StackAppCallback.class) threevaysuaJNI.StackAppCallback_onStopped(swigCPtr, this, err); else threevaysuaJNI.StackAppCallback_onStoppedSwigExplicitStackAppCallback(swigCPtr, this, err);
  }

  public void onCallCallback(int err, int wuic_id, String uri, String state, int code, String msg) {
    if (getClass() == StackAppCallback.class) threevaysuaJNI.StackAppCallback_onCallCallback(swigCPtr, this, err, wuic_id, uri, state, code, msg); else threevaysuaJNI.StackAppCallback_onCallCallbackSwigExplicitStackAppCallback(swigCPtr, this, err, wuic_id, uri, state, code, msg);
  }

  public void onRegCallback(int err, int code, String msg) {
    if (getClass() == StackAppCallback.class) threevaysuaJNI.StackAppCallback_onRegCallback(swigCPtr, this, err, code, msg); else threevaysuaJNI.StackAppCallback_onRegCallbackSwigExplicitStackAppCallback(swigCPtr, this, err, code, msg);
  }

  public void onBalanceFetchCallback(int err, String balance) {
    if (getClass() == StackAppCallback.class) threevaysuaJNI.StackAppCallback_onBalanceFetchCallback(swigCPtr, this, err, balance); else threevaysuaJNI.StackAppCallback_onBalanceFetchCallbackSwigExplicitStackAppCallback(swigCPtr, this, err, balance);
  }

  public void onFetchCallback(int err, String balance, String cloudID, String msisdn, String entity, String subscriberType, String addonName, String pin) {
    if (getClass() == StackAppCallback.class) threevaysuaJNI.StackAppCallback_onFetchCallback(swigCPtr, this, err, balance, cloudID, msisdn, entity, subscriberType, addonName, pin); else threevaysuaJNI.StackAppCallback_onFetchCallbackSwigExplicitStackAppCallback(swigCPtr, this, err, balance, cloudID, msisdn, entity, subscriberType, addonName, pin);
  }

  public void stackLogging(int level, String string) {
    if (getClass() == StackAppCallback.class) threevaysuaJNI.StackAppCallback_stackLogging(swigCPtr, this, level, string); else threevaysuaJNI.StackAppCallback_stackLoggingSwigExplicitStackAppCallback(swigCPtr, this, level, string);
  }

}
