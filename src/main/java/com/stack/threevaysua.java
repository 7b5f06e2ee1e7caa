/*
 * Static entry points that pass each argument unchanged to the matching native method in
 * threevaysuaJNI and return its int status, or nothing for the void calls.
 */
package com.stack;

public class threevaysua {
  public static void setCallbackObject(StackAppCallback cb) {
    // A null callback is sent as pointer 0 together with null, so no field of a missing object is
    // read. Otherwise the object's current native pointer is sent, which is zero if it has already
    // been deleted.
    threevaysuaJNI.setCallbackObject(cb == null ? 0L : cb.swigCPtr, cb);
  }

  public static int fetchOpcode(String addonName, String accountId) {
    return threevaysuaJNI.fetchOpcode(addonName, accountId);
  }

  public static int fetchbalance(String addonName, String accountId) {
    return threevaysuaJNI.fetchbalance(addonName, accountId);
  }

  public static int hangupCall() {
    return threevaysuaJNI.hangupCall();
  }

  public static int is_active_call() {
    return threevaysuaJNI.is_active_call();
  }

  public static int makeCall(String cloudID, String uri, String email, String sipID, String serviceID, String balance, String subscriberType) {
    return threevaysuaJNI.makeCall(cloudID, uri, email, sipID, serviceID, balance, subscriberType);
  }

  public static void mute(boolean muteStatus) {
    threevaysuaJNI.mute(muteStatus);
  }

  public static int registerAccount(String _name, String _Domain, String _contact, String _username, String _password, String _cloudID, int _ping, String _pinID, String _addonName) {
    return threevaysuaJNI.registerAccount(_name, _Domain, _contact, _username, _password, _cloudID, _ping, _pinID, _addonName);
  }

  public static int sendDTMFDigits(String digit) {
    return threevaysuaJNI.sendDTMFDigits(digit);
  }

  public static void stackDestroy() {
    threevaysuaJNI.stackDestroy();
  }

  public static int stackRestart(String proxy_host, int proxy_port, int port_from, int port_to) {
    return threevaysuaJNI.stackRestart(proxy_host, proxy_port, port_from, port_to);
  }

  /**
   * Arguments keep their order: proxy address, proxy port, then the port range from and to;
   * stackRestart above takes the same four.
   */
  public static int stackStart(String proxy_url, int proxy_port, int port_from, int port_to) {
    return threevaysuaJNI.stackStart(proxy_url, proxy_port, port_from, port_to);
  }

  public static int unRegisterAccount() {
    return threevaysuaJNI.unRegisterAccount();
  }

}
