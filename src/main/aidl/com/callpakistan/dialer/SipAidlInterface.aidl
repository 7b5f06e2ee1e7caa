package com.callpakistan.dialer;

// Binder interface of app.service.Sipservice: exactly the methods its mBinder overrides.
interface SipAidlInterface {
    void loadLib();
    void loadsettings(String mparam, int ptimeUdp, int packetsPerSocketUdp, int ptimeSsl, int transportCountSsl, int newPortCountSsl, int mode);
    void startSipUA(String userAgent, int ptime, int port);
    void makeCall(String number, String displayname, String toName);
    void register(String userName, String passwd, String domain, String realm, String registerClient, String extension, int expiry);
    void fetch(String outAddress, String msg);
    void answerCall(int output);
    int activeCall();
    void toggleBluetooth();
    void senddtmf(String val);
    void speakerPhone(boolean speaker);
    void hold();
    void hangUp();
    void unRegister();
    void mute(boolean muteVal);
    void balanceFetch(String url);
    void shutdown();
}
