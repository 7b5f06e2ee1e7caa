/*
 * Declares the native methods behind StackAppCallback and threevaysua, plus static upcall methods
 * that take a callback object and invoke its instance method. Because each upcall uses ordinary
 * virtual dispatch, an override in a StackAppCallback subclass runs. A method that is not
 * overridden runs the base-class version, which forwards back into native code. The static
 * initializer calls swig_module_init once, when the class is initialized.
 */
package com.stack;

public class threevaysuaJNI {
  /**
   * mem_own receives the constructor's ownership flag; the Java object is passed alongside its
   * native pointer.
   */
  public final static native void StackAppCallback_director_connect(StackAppCallback obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * take_or_release is true from swigTakeOwnership and false from swigReleaseOwnership.
   */
  public final static native void StackAppCallback_change_ownership(StackAppCallback obj, long cptr, boolean take_or_release);
  /**
   * The returned address becomes swigCPtr of the new callback object.
   */
  public final static native long new_StackAppCallback();
  /**
   * Called only from StackAppCallback.delete, and only while that object owns the native one.
   */
  public final static native void delete_StackAppCallback(long jarg1);
  /**
   * Each plain entry is used when the callback object is exactly StackAppCallback; the Explicit
   * twin on the following line is used for subclasses. In both, jarg1 is the native pointer and
   * jarg1_ the Java object.
   */
  public final static native void StackAppCallback_onStarted(long jarg1, StackAppCallback jarg1_, String jarg2);
  public final static native void StackAppCallback_onStartedSwigExplicitStackAppCallback(long jarg1, StackAppCallback jarg1_, String jarg2);
  public final static native void StackAppCallback_onStopped(long jarg1, StackAppCallback jarg1_, int jarg2);
  public final static native void StackAppCallback_onStoppedSwigExplicitStackAppCallback(long jarg1, StackAppCallback jarg1_, int jarg2);
  public final static native void StackAppCallback_onCallCallback(long jarg1, StackAppCallback jarg1_, int jarg2, int jarg3, String jarg4, String jarg5, int jarg6, String jarg7);
  public final static native void StackAppCallback_onCallCallbackSwigExplicitStackAppCallback(long jarg1, StackAppCallback jarg1_, int jarg2, int jarg3, String jarg4, String jarg5, int jarg6, String jarg7);
  public final static native void StackAppCallback_onRegCallback(long jarg1, StackAppCallback jarg1_, int jarg2, int jarg3, String jarg4);
  public final static native void StackAppCallback_onRegCallbackSwigExplicitStackAppCallback(long jarg1, StackAppCallback jarg1_, int jarg2, int jarg3, String jarg4);
  public final static native void StackAppCallback_onBalanceFetchCallback(long jarg1, StackAppCallback jarg1_, int jarg2, String jarg3);
  public final static native void StackAppCallback_onBalanceFetchCallbackSwigExplicitStackAppCallback(long jarg1, StackAppCallback jarg1_, int jarg2, String jarg3);
  public final static native void StackAppCallback_onFetchCallback(long jarg1, StackAppCallback jarg1_, int jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7, String jarg8, String jarg9);
  public final static native void StackAppCallback_onFetchCallbackSwigExplicitStackAppCallback(long jarg1, StackAppCallback jarg1_, int jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7, String jarg8, String jarg9);
  public final static native void StackAppCallback_stackLogging(long jarg1, StackAppCallback jarg1_, int jarg2, String jarg3);
  public final static native void StackAppCallback_stackLoggingSwigExplicitStackAppCallback(long jarg1, StackAppCallback jarg1_, int jarg2, String jarg3);
  public final static native long new_WindowHandle();
  public final static native void delete_WindowHandle(long jarg1);
  /**
   * Takes both the pointer and the object; threevaysua passes 0 and null when it is given no
   * callback.
   */
  public final static native void setCallbackObject(long jarg1, StackAppCallback jarg1_);
  public final static native int stackStart(String jarg1, int jarg2, int jarg3, int jarg4);
  public final static native int stackRestart(String jarg1, int jarg2, int jarg3, int jarg4);
  public final static native void stackDestroy();
  /**
   * The seventh argument, the only int, carries _ping from registerAccount; the strings keep the
   * wrapper's order.
   */
  public final static native int registerAccount(String jarg1, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, int jarg7, String jarg8, String jarg9);
  public final static native int unRegisterAccount();
  public final static native int fetchbalance(String jarg1, String jarg2);
  public final static native int fetchOpcode(String jarg1, String jarg2);
  public final static native int is_active_call();
  public final static native int hangupCall();
  public final static native int makeCall(String jarg1, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7);
  public final static native int sendDTMFDigits(String jarg1);
  public final static native void mute(boolean jarg1);
  public final static native void swig_module_init();

  /**
   * Calls the instance method, so a subclass override receives the native event. Without an
   * override, the base method passes the call back into native code through its class test.
   */
  public static void SwigDirector_StackAppCallback_onStarted(StackAppCallback self, String msg) {
    self.onStarted(msg);
  }

  public static void SwigDirector_StackAppCallback_onStopped(StackAppCallback self, int err) {
    self.onStopped(err);
  }

  /**
   * Arguments keep the order onCallCallback declares: error, wuic_id, uri, state, code, message.
   */
  public static void SwigDirector_StackAppCallback_onCallCallback(StackAppCallback self, int err, int wuic_id, String uri, String state, int code, String msg) {
    self.onCallCallback(err, wuic_id, uri, state, code, msg);
  }

  public static void SwigDirector_StackAppCallback_onRegCallback(StackAppCallback self, int err, int code, String msg) {
    self.onRegCallback(err, code, msg);
  }

  public static void SwigDirector_StackAppCallback_onBalanceFetchCallback(StackAppCallback self, int err, String balance) {
    self.onBalanceFetchCallback(err, balance);
  }

  public static void SwigDirector_StackAppCallback_onFetchCallback(StackAppCallback self, int err, String balance, String cloudID, String msisdn, String entity, String subscriberType, String addonName, String pin) {
    self.onFetchCallback(err, balance, cloudID, msisdn, entity, subscriberType, addonName, pin);
  }

  public static void SwigDirector_StackAppCallback_stackLogging(StackAppCallback self, int level, String string) {
    self.stackLogging(level, string);
  }

  static {
    // Being in the static initializer, this call completes before any static method of the class,
    // native or upcall, can run.
    swig_module_init();
  }
}
