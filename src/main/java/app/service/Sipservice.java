/*
 * Hosts a native SIP stack inside an Android service and exposes it to clients through the AIDL
 * binder mBinder. Most binder methods queue a SipRunnable on SipServiceExecutor, whose single
 * HandlerThread runs native calls one at a time in arrival order. The stack reports back through
 * SipStackCallback, which maps status codes to text, starts or stops the media adapter, refreshes
 * the foreground notification and relays results as package-scoped broadcasts to home, start and
 * in-call receivers. loadsettings fills callParams and the media settings, register appends the
 * extension to callParams and picks outboundAddress, and makeCall and balanceFetch read them. The
 * stack is usable only after loadLib has loaded the "ua" library and installed the callback, which
 * onCreate queues on the first creation in a process.
 */
package app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import androidx.annotation.RequiresApi;

import app.BuildConfig;
import app.R;
import app.Ui.ui.CallLandingActivity;
import app.Ui.ui.generic.SettingsActivity;
import app.Ui.utils.AppContext;
import app.Ui.utils.Helper;
import app.Ui.utils.keyguard.SipWakeLock;
import app.logger.Logger;
import app.logger.SimpleLoggerImpl;
import app.media.GenericMedia;
import app.media.ssl.SSLMediaAdapter;
import app.media.udp.UDPMediaAdapter;

import com.callpakistan.dialer.SipAidlInterface;
import com.stack.StackAppCallback;
import com.stack.threevaysua;
import com.stack.threevaysuaJNI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sipservice extends Service {

    /**
     * Shared by the service and its nested classes, including the static executor that logs failed
     * tasks.
     */
    public static Logger logger = new SimpleLoggerImpl(Sipservice.class);
    /**
     * Static, so it outlives a single service instance within the process; onCreate reads it to
     * queue library loading only on the first creation.
     */
    public static boolean serviceStarted = false;
    /**
     * Created once in init_lib and handed to the stack; later instances in the same process reuse
     * it.
     */
    public static SipStackCallback callback = null;

    /**
     * Call state codes to display text for onCallCallback; SparseArray.get returns null for any
     * state not listed here.
     */
    public static SparseArray<String> inviteMessageMap = new SparseArray<>();
    /**
     * Registration status codes to display text; FORBIDDEN_REG reads "Invalid Password" here but
     * "Forbidden" in the call map.
     */
    public static SparseArray<String> registerMessageMap = new SparseArray<>();

    static {
        inviteMessageMap.put(AppContext.CALLING, "Calling ..");
        inviteMessageMap.put(AppContext.INCOMING, "INCOMING");
        inviteMessageMap.put(AppContext.CONFIRMED, "Connected");
        inviteMessageMap.put(AppContext.CONNECTING, "Connecting...");
        inviteMessageMap.put(AppContext.EARLY, "Ringing");
        inviteMessageMap.put(AppContext.FORBIDDEN_REG, "Forbidden");
        inviteMessageMap.put(AppContext.SERVER_RESET, "Server Reset");
        inviteMessageMap.put(AppContext.OPCODE_EXPIRED, "Opcode Expired");
        inviteMessageMap.put(AppContext.LIMIT_EXCEEDS, "Call Limit Exceeds");
    }

    static {
        registerMessageMap.put(AppContext.REGISTER_SUCCESS, AppContext.STRING_REGISTERED);
        registerMessageMap.put(AppContext.FORBIDDEN_REG, "Invalid Password");
        registerMessageMap.put(AppContext.REQUEST_TIMEOUT_REG, "Timeout");
        registerMessageMap.put(AppContext.SERVER_RESET, "Server Reset");
        registerMessageMap.put(AppContext.OPCODE_EXPIRED, "Opcode Expired");
    }

    /**
     * Reassigned on every appNotify call; appNotifyOreo builds its own local builder instead.
     */
    public Notification.Builder notificationBuilder;
    /**
     * The enable flag is read before it is overwritten from BuildConfig.log, so whether the first
     * message is logged depends on the value the static flag already held.
     */
    public Sipservice() {
        super();
        if(SettingsActivity.enableLogger)
        logger.e("Sip Service instance created....");
        SettingsActivity.enableLogger =BuildConfig.log;
    }
    /**
     * Static gate for onRegCallback: a registration result is broadcast only while this is true;
     * register sets it before queuing the stack call.
     */
    public static boolean registering = false;
    /**
     * Returns 0 once the library is loaded or already was, and -1 when the "ua" library cannot be
     * linked.
     */
    public static int startLibrary(Sipservice sipservice) {
        return sipservice.init_lib();
    }
    /**
     * Created when the call reaches state 3 and stopped and cleared on state 6, so at most one
     * adapter exists at a time.
     */
    public GenericMedia media = null;
    /**
     * Raw entries from the last "f" JSON, still holding any text after the first comma.
     */
    public ArrayList outboundAddresses = null;
    /**
     * Chooses the address the stack registers through. JSON input with "m" equal to "f" yields one
     * entry of its "ip" array chosen by device id; anything else is returned as given if it
     * matches Helper.validateIp, otherwise the loopback default. Example: "ip" of ["A,x","B"] with
     * device digits summing to 7 gives index 7 % 2 = 1 and returns "B"; index 0 would return "A".
     */
    public String getoutbound(String outboundaddress){

        if(Helper.isJSONValid(outboundaddress)) {

        try {
            // Spaces are removed before parsing, so values inside the JSON lose their spaces as
            // well.
            JSONObject jsonObject = new JSONObject(outboundaddress.trim().replace(" ",""));
            // Only mode "f" builds a list; a missing, empty or other mode falls through to the
            // final address check after the try block.
            if(jsonObject.has("m") && !jsonObject.getString("m").contains("null")
                    && !jsonObject.getString("m").equals("") ) {

                if (jsonObject.getString("m").equals("f")) {

                    JSONArray jArray = jsonObject.getJSONArray("ip");
                    outboundAddresses = new ArrayList();
                    for (int l = 0; l < jArray.length(); l++) {
                        outboundAddresses.add(jArray.get(l));
                    }

                    // The index is recomputed below modulo the list size; when that fails, the one
                    // kept from an earlier list is taken modulo this list's size.
                    if (!outboundAddresses.isEmpty()) {

                        if(outboundAddresses.size()>0) {
                            try {

                                TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                                // Spreads devices over the list: the digit sum of the device id
                                // modulo the list size. If the lookup throws, for example without
                                // phone permission, outboundIndex keeps its previous value.
                                outboundIndex = sumDigits(telephonyManager.getDeviceId()) % outboundAddresses.size();
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        String out;// Now getting one outbound address
                        out = outboundAddresses.get(outboundIndex % outboundAddresses.size()).toString();
                        // Only the text before the first comma is returned; an entry without a
                        // comma is returned whole.
                        out = out.split(",")[0];
                        return out;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Input that passed Helper.isJSONValid but fails here is treated as a plain address
            // string.
            if (Helper.validateIp.matcher(outboundaddress).matches()) {
                return outboundaddress;
            }else{
                return "127.0.0.1:5060";
            }
        }
        }else{
            // Non-JSON input, such as a bare "host:port", is accepted only when it matches the
            // address pattern.
            if (Helper.validateIp.matcher(outboundaddress).matches()) {
                return outboundaddress;
            }else{
                return "127.0.0.1:5060";
            }
        }
        // Reached for valid JSON whose mode is not "f" or whose "ip" array is empty.
        if (Helper.validateIp.matcher(outboundaddress).matches()) {
            return outboundaddress;
        }else{
            return "127.0.0.1:5060";
        }
    }


    public static native int c(Object context, short[] param);

    public static native int a(byte data[], int dataLen, byte[] buffer, int bufferLen);

    /**
     * Filled in onCreate by Utils.toShorts from a BuildConfig value on every service creation.
     */
    public static short[] shortKeys = null;

    /**
     * Forwards registration results (from "REG") and balance results (from "balance") to the home
     * receiver broadcast.
     */
    public static void relayRegToReceiver(Sipservice sipservice, int status, int pstatus, String data, String from) {
        sipservice.sendMessageToReg(status, pstatus, data, from);
    }

    /**
     * Forwards opcode fetch results, which are broadcast to both the start and the in-call
     * receivers.
     */
    public static void relayFetchToReceiver(Sipservice sipservice, int status, String outbound, String strip, String burl, String header, String footer, String dbversion, String ctrl) {
        sipservice.sendMessageToFetchReceiver(status, outbound, strip, burl, header, footer, dbversion, ctrl);
    }

    public static native int b(byte data[], int dataLen, byte[] buffer, int bufferLen);

    /**
     * Gives the stack callback access to the handler that receives the start message.
     */
    public static Handler getServiceHandler(Sipservice sipservice) {
        return sipservice.serviceHandler;
    }

    /**
     * Forwards call events; status becomes "statusCode" and pstatus, which callers pass the call
     * state in, becomes "callStatus".
     */
    public static void relayCallToReceiver(Sipservice sipservice, int status, int pstatus, String data, String from) {
        sipservice.sendMessageToIncall(status, pstatus, data, from);
    }

    /**
     * Returns null when the state has no entry in inviteMessageMap.
     */
    public static String getInviteMsg(int key) {
        return inviteMessageMap.get(key);
    }

    /**
     * Returns null when the status has no entry in registerMessageMap.
     */
    public static String getRegMsg(int key) {
        return registerMessageMap.get(key);
    }

    /**
     * Receives stack events once init_lib registers it. The constructor ignores its handler
     * argument; ui_handler is set only through set_ui_handler.
     */
    private class SipStackCallback extends StackAppCallback {
        public WeakReference<Handler> ui_handler;

        public void set_ui_handler(Handler handler) {
            this.ui_handler = new WeakReference<>(handler);
        }

        public SipStackCallback(Handler handler) {
        }

        @Override
        public void onStopped(int status) {
        }

        @Override
        public void stackLogging(int level, String msg) {
            // Stack log lines are written under the tag "PJLOG".
            logger.i("PJLOG", msg);
        }

        @Override
        public void onStarted(String msg) {
            logger.i("Started....");

            // Posts the start text with what 0 to serviceHandler, whose handleMessage takes no
            // action on it.
            getServiceHandler(Sipservice.this).sendMessage(getServiceHandler(Sipservice.this).obtainMessage(0, msg));
        }

        /**
         * The mapped message replaces the stack's text when the state is mapped, or whenever either
         * code is zero or negative. In that case text may become null.
         */
        @Override
        public void onCallCallback(int state, int status, String text, String mediaIp, int mediaPort, String callId) {
            String message = getInviteMsg(state);
            if (message != null && !"null".equals(message) || status <= 0 || state <= 0) {
                text = message;
            }

            // Events where either code is zero or negative skip the broadcast but still reach the
            // media and notification steps below.
            if (status > 0 && state > 0) {
                relayCallToReceiver(Sipservice.this, status, state, text, "CALL");
            }
            try {
                switch (state) {
                    // Chooses the media adapter by the "+tr" marker in callParams. The default
                    // callParams contains it, so before loadsettings the SSL adapter with sslPtime
                    // 5 is used; an empty callParams from a failed loadsettings selects the UDP
                    // adapter with udpPtime.
                    case 3: //start media control
                        int pt = 10;
                        if (media == null) {
                            //intializing media adapter
                            try {
                                if (callParams.contains("+tr")) {
                                    pt = sslPtime;
                                    media = new SSLMediaAdapter(sslNewPortCount, sslTransportCount);
                                } else {
                                    pt = udpPtime;
                                    media = new UDPMediaAdapter(udpPacketsPerSocket);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // An adapter left from an earlier state 3 is reused rather than rebuilt.
                        media.start(mediaIp, mediaPort, callId, pt);
                        break;
                    case 6: //stop media control
                        if (media != null) {
                            media.stop();
                        }
                        // Cleared so the next call builds a new adapter from the settings current
                        // at that time.
                        media = null;
                        break;
                    case 5:
                    default:
                }
            } catch (Exception e) {
                logger.e("sipservice", " appnotify " + e.getMessage());
            }
            try {
                // State 5 shows a running chronometer in the notification. From API 26 on, the
                // notification needs the channel that appNotifyOreo creates.
                if (state == AppContext.CONFIRMED) {
                    if(Build.VERSION.SDK_INT >= 26){
                        appNotifyOreo(text,true);
                        return;
                    }
                    appNotify(1, text, true);
                }else{
                    if(Build.VERSION.SDK_INT >= 26){
                        appNotifyOreo(text,false);
                        return;
                    }
                    appNotify(1, text, false);
                }
            } catch (Exception e) {
                logger.e("sipservice", " appnotify " + e.getMessage());
            }
        }

        @Override
        public void onFetchCallback(int status, String outbound, String strip, String burl, String header, String footer, String dbversion, String ctrl) {
            // Fetch results are broadcast before the base class handler runs.
            relayFetchToReceiver(Sipservice.this, status, outbound, strip, burl, header, footer, dbversion, ctrl);
            super.onFetchCallback(status, outbound, strip, burl, header, footer, dbversion, ctrl);
        }

        @Override
        public void onBalanceFetchCallback(int status, String balance) {
            // Balance results reuse the registration broadcast, with pstatus 0 and from "balance".
            relayRegToReceiver(Sipservice.this, status, 0, balance, "balance");
            super.onBalanceFetchCallback(status, balance);
        }

        @Override
        public void onRegCallback(int status, int pstatus, String text) {
            // Relays at most one result per registering window. A success clears the flag, so
            // later successes such as re-registrations stay silent until register sets it again;
            // any other status sets it again, so the next result is relayed too. Mapped text wins,
            // and the stack text is used only for a positive status with no mapping.
            String message = getRegMsg(status);
            if (registering) {
                registering = false;
                if ((message == null || "null".equals(message)) && status > 0) {
                    message = text;
                }

                if (status > 0 && message != null && !"null".equals(message)) {
                    relayRegToReceiver(Sipservice.this, status, pstatus, message, "REG");
                }
            }
            if (status != AppContext.REGISTER_SUCCESS) {
                registering = true;
            }
            super.onRegCallback(status, pstatus, text);
        }
    }

    /**
     * One static thread per process; every SipServiceExecutor posts to its looper.
     */
    public static HandlerThread executorThread;

    /**
     * Starts the thread lazily; HandlerThread.getLooper blocks until the thread's looper exists,
     * so the returned looper is ready for a Handler.
     */
    public static Looper createLooper() {
        if (executorThread == null) {
            executorThread = new HandlerThread("SipService.Executor");
            executorThread.start();
        }
        return executorThread.getLooper();
    }

    /**
     * Holds the service weakly so queued messages don't keep it reachable; its handleMessage takes
     * no action on messages.
     */
    private static class ServiceHandler extends Handler {
        public WeakReference<Sipservice> service;

        public ServiceHandler(Sipservice svc) {
            this.service = new WeakReference<>(svc);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Sipservice svc = this.service.get();
            if (svc != null) {
            }
        }
    }

    /**
     * Created lazily by getExecutor.
     */
    public SipServiceExecutor mExecutor;
    public AudioManager audioManager;
    public AudioControl audioControl;
    /**
     * Colon-separated parameters passed to the stack on each call; loadsettings replaces the value
     * and register appends ":<extension>:A1".
     */
    public String callParams = "001:ccxxxx+tr:16";
    /**
     * Defaults for the codec payload and the media settings until loadsettings overwrites them.
     */
    public int codecPayload = 251;
    public int udpPtime = 10;
    public int udpPacketsPerSocket = 15;
    public int sslPtime = 5;
    public int sslNewPortCount = 200;
    public int sslTransportCount = 3;
    public int mediaMode = 0;

    /**
     * Binder methods run on binder threads. Most only queue work and return before it runs;
     * loadsettings applies at once and activeCall blocks until it has a result.
     */
    public final SipAidlInterface.Stub mBinder = new SipAidlInterface.Stub() {

        @Override
        public void loadLib() {
            // Queued, so loading happens on the executor thread ahead of any later queued stack
            // call.
            getExecutor().execute(new SipRunnable() {
                @Override
                public void runTask() {
                    startLibrary(Sipservice.this);
                }
            });
        }

        @Override
        public void loadsettings(String mparam, int ptimeUdp, int packetsPerSocketUdp, int ptimeSsl, int transportCountSsl, int newPortCountSsl, int mode) {
             callParams = "";
            try {
                if (mparam.contains(":")) {
                    String parts[] = mparam.split(":");
                    callParams = parts[1] + ":" + parts[2] + ":" + parts[3];
                    if (callParams.contains("nnarsg")) {
                        callParams = parts[1] + ":ccxxxx+tr" + (ptimeSsl * 20) + ":" + parts[3];
                    }
                    codecPayload = Integer.parseInt(parts[4]);
                }
            } catch (Exception ex) {
            }
            // The numeric settings are applied even when parsing mparam failed.
            udpPtime = ptimeUdp;
            udpPacketsPerSocket = packetsPerSocketUdp;
            sslPtime = ptimeSsl;
            sslTransportCount = transportCountSsl;
            sslNewPortCount = newPortCountSsl;
            mediaMode = mode;
        }

        @Override
        public void startSipUA(String userAgent, int ptime, int port) {
            getExecutor().execute(new SipRunnable() {
                @Override
                public void runTask() {
                    threevaysuaJNI.stackStart(AppContext.USER_AGENT, AppContext.PTIME, 0, port);
                }
            });
            clearNotify();
        }

        @Override
        public void makeCall(final String number, final String displayname, final String toName) {
            getExecutor().execute(new SipRunnable() {
                @Override
                public void runTask() {
                    Bluetooth.init(getApplicationContext());
                    if(audioManager == null) {
                        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    }
                    if(audioControl == null){
                        audioControl =  new AudioControl(audioManager);
                    }
                    audioControl.setAudioMode();
                    String deviceId = "-";
                    try{
                        TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                        deviceId = telephonyManager.getDeviceId();
                    }catch (Exception ex){
                        //
                    }
                    threevaysuaJNI.makeCall(number,displayname,callParams,String.valueOf(mediaMode),String.valueOf(codecPayload),deviceId,"1");

                }
            });

        }

        @Override
        public void register(final String userName, final String passwd,
                                     final String domain, final String realm,
                                     final String registerClient, final String extension, final int expiry) {
            System.gc();
            if (!"".equals(userName) && !"".equals(passwd)) {

                getExecutor().execute(new SipRunnable() {
                    @Override
                    public void runTask() {

                        registering = true;
                        // Chosen again on every registration, and read later by balanceFetch.
                        outboundAddress = getoutbound(registerClient);
                        // The extension suffix is appended to what loadsettings built, once: a
                        // repeated registration keeps the one suffix.
                        if (!callParams.endsWith(":"+extension+":A1"))
                            callParams = callParams+":"+extension+":A1";
                        final String username = userName.replace(" ","");
                        final String password = passwd.replace(" ","");
                        final String mainDomain = domain.replace(" ","");

                        threevaysuaJNI.registerAccount(username, password, mainDomain, realm, outboundAddress, extension, expiry,String.valueOf(mediaMode),String.valueOf(codecPayload));
                    }
                });
            }

            clearNotify();
        }

        @Override
        public void fetch(final String out,final String msg) {
            getExecutor().execute(new SipRunnable() {
                @Override
                public void runTask() {
                    threevaysuaJNI.fetchOpcode(out,msg);
                }
            });
        }


        @Override
        public void answerCall(int output) {

        }

        @Override
        public int activeCall () {

            // Each query waits for its own answer; a stack that can't answer holds no call.
            activeCallResult = -1;
            getExecutor().execute(new SipRunnable() {
                @Override
                public void runTask() {
                    try {
                        activeCallResult = threevaysuaJNI.is_active_call();
                    } catch (Throwable e) {
                        activeCallResult = 0;
                    }
                }
            });
            int limit =-1;

            // Wait until the executor has stored a result
            while (limit <= -1) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                limit = activeCallResult;
            }
            return limit;
        }

        // Volatile so the polling binder thread sees the value written by the executor thread.
        public volatile int activeCallResult = -1;

        @Override
        public void toggleBluetooth() {
            getExecutor().execute(new SipRunnable() {
                @Override
                public void runTask() {
                    try {
                        if (audioControl != null) {
                            audioControl.toggleBluetooth();
                        }
                    }catch (Exception ex){
                        logger.e(ex);
                    }
                }
            });
        }

        @Override
        public void senddtmf(final String val) {

            getExecutor().execute(new SipRunnable() {
                @Override
                public void runTask() {
                    threevaysuaJNI.sendDTMFDigits(val);
                }
            });
        }

        @Override
        public void speakerPhone(final boolean speaker) {

            getExecutor().execute(new SipRunnable() {
                @Override
                public void runTask() {
                    audioManager.setSpeakerphoneOn(speaker);
                }
            });
        }

        @Override
        public void hold() {
        }

        @Override
        public void hangUp() {

            getExecutor().execute(new SipRunnable() {
                @Override
                public void runTask() {
                    logger.e("Hangup");
                    threevaysuaJNI.hangupCall();
                    if (audioControl != null)
                        audioControl.restoreAudioState();
                    clearNotify();
                }
            });
        }

        @Override
        public void unRegister() {

            getExecutor().execute(new SipRunnable() {
                @Override
                public void runTask() {
                    threevaysuaJNI.unRegisterAccount();
                }
            });
        }

        @Override
        public void mute(final boolean muteVal) {

            getExecutor().execute(new SipRunnable() {
                @Override
                public void runTask() {
                    threevaysuaJNI.mute(muteVal);
                }
            });
        }

        @Override
        public void balanceFetch(final String url) {

            getExecutor().execute(new SipRunnable() {
                @Override
                public void runTask() {
                    threevaysua.fetchbalance(outboundAddress,url);
                }
            });
        }

        @Override
        public void shutdown() {

            getExecutor().execute(new SipRunnable() {
                @Override
                public void runTask() {
                    try {
                        threevaysuaJNI.stackDestroy();
                        clearNotify();
                    } catch (Exception ex) {
                        logger.e(ex);
                    }
                }
            });

        }
    };


    /**
     * Used as the what code for executor messages; SipServiceExecutor.handleMessage checks only
     * the message object.
     */
    public static final int TOAST_MESSAGE = 0;
    public NotificationManager notificationManager = null;
    /**
     * Per instance, unlike the static callback, so a new service instance loads the library again.
     */
    public boolean initialized = false;

    /**
     * Built during construction, so it is bound to the thread that creates the service.
     */
    public Handler serviceHandler = new ServiceHandler(this);

    /**
     * setPackage limits delivery to receivers in this app's package.
     */
    private void sendFetchToStartReceiver( Intent intent) {
        intent.setAction(AppContext.START_RECEIVER);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Sent after the start-receiver broadcast; the SIG_TYPE_FETCH extra is added only here.
     */
    private void sendFetchToIncallReceiver( Intent intent) {
        intent.putExtra(AppContext.SIG_TYPE, AppContext.SIG_TYPE_FETCH);
        intent.setAction(AppContext.INCALL_RECEIVER);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The stack's strip value is stored under "sip" and outbound under "out"; the JSON string
     * travels as "udpresponse" with "udpstatus" set to the fetch status.
     */
    private void sendMessageToFetchReceiver(int status, String outbound, String strip, String burl, String header, String footer, String dbversion, String ctrl) {
        JSONObject message = new JSONObject();
        try {
            message.put("status",status);
            message.put("sip",strip.trim());
            message.put("out",outbound.trim());
            message.put("burl",burl.trim());
            message.put("footer",footer.trim());
            message.put("header",header.trim());
            message.put("dbversion",dbversion.trim());
            message.put("ctrl",ctrl.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Intent intent = new Intent();
        intent.putExtra("udpstatus", status);
        intent.putExtra("operation", "udpfetch");
        intent.putExtra("udpresponse", message.toString());
        sendFetchToStartReceiver(intent);// start
        sendFetchToIncallReceiver(intent);// incall
    }

    /**
     * "udpstatus" -1 and "operation" "regcall" mark this as a call event rather than a fetch
     * result; SIG_TYPE_INVITE tells the in-call receiver which kind it is.
     */
    private void sendMessageToIncall(int status, int pstatus, String data, String from) {
        Intent intent = new Intent();
        intent.putExtra("udpstatus", -1);
        intent.putExtra("operation", "regcall");
        intent.setAction(AppContext.INCALL_RECEIVER);
        intent.putExtra(AppContext.SIG_TYPE, AppContext.SIG_TYPE_INVITE);
        intent.putExtra("callStatus", pstatus);
        intent.putExtra("statusCode", status);
        intent.putExtra("data", data);
        intent.putExtra("from", from);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
    /**
     * Same extras as the in-call message, sent to the home receiver without a SIG_TYPE extra.
     */
    private void sendMessageToReg(int status, int pstatus, String data, String from) {
        Intent intent = new Intent();
        intent.putExtra("udpstatus", -1);
        intent.putExtra("operation", "regcall");
        intent.setAction(AppContext.HOME_RECEIVER);

        intent.putExtra("callStatus", pstatus);
        intent.putExtra("statusCode", status);
        intent.putExtra("data", data);
        intent.putExtra("from", from);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Notification path for API levels below 26. The notification is ongoing, tapping it opens
     * CallLandingActivity, and a running chronometer is shown when times is true. It uses id 12345
     * both for startForeground and for notify, and clearNotify cancels that same id.
     */
    public void appNotify(final int id, final String msg, Boolean times) {
        Intent buttonIntent = new Intent(getApplicationContext(), CallLandingActivity.class);
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, buttonIntent, 0);

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        notificationBuilder = new Notification.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setOngoing(true);
        if(times){
            notificationBuilder.setUsesChronometer(true);
        }
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setTicker(getResources().getText(R.string.app_name));
        notificationBuilder.setContentText(msg);
        notificationBuilder.setContentTitle(getResources().getText(R.string.app_name));
        startForeground(12345, notificationBuilder.getNotification());
        notificationManager.notify(12345, notificationBuilder.getNotification());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void appNotifyOreo(final String msg, boolean isChrono){

        Intent buttonIntent = new Intent(getApplicationContext(), CallLandingActivity.class);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, buttonIntent, 0);

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        CharSequence name = getString(R.string.app_name);
        String description = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(name.toString(), name, importance);
        }

        mChannel.setDescription(description);
        mChannel.setSound(null, null);
        notificationManager.createNotificationChannel(mChannel);


        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), name.toString())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setTicker(getResources().getText(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder.setUsesChronometer(isChrono);

        startForeground(12345, notificationBuilder.build());
    }


    /**
     * Drops foreground state and the notification with id 12345. stopSelf(int) stops the service
     * only when 12345 is its most recent start id. Exceptions are swallowed so callers on the
     * executor carry on.
     */
    public void clearNotify() {
        try {
            stopForeground(true);
            stopForeground(false);
            stopSelf(12345);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(12345);
        } catch (Exception ex) {
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    /**
     * A link failure returns -1 and leaves initialized false, so a later loadLib tries again. The
     * callback is created only if the static field is still null, then handed to the stack. An
     * already initialized instance returns 0 without doing anything.
     */
    private int init_lib() {
        if (!this.initialized) {
            logger.e("Loading module...");
            try {
                System.loadLibrary("ua");
            } catch (UnsatisfiedLinkError e) {
                logger.e("UnsatisfiedLinkError: " + e.getMessage());
                return -1;
            }
            // The 5 second pause applies whenever the application info flags are nonzero, and runs
            // on the executor thread.
            if (getApplicationInfo().flags != 0) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e2) {
                    logger.e("InterruptedException: " + e2.getMessage());
                }
            }

            if (callback == null) {
                 callback = new SipStackCallback(this.serviceHandler);
            }

            threevaysua.setCallbackObject(callback);
            this.initialized = true;
            logger.e("Starting module..");
        }
        return 0;
    }

    public SipWakeLock sipWakeLock;

    /**
     * The first creation in a process calls loadLib directly on the in-process binder, which
     * queues the load; later creations queue only an active-call query whose result is discarded.
     * RemoteException is caught because the AIDL signature declares it.
     */
    @Override
    public void onCreate() {
        logger.d("Sip Service onCreate...." + serviceStarted);
        sipWakeLock = new SipWakeLock((PowerManager) getSystemService(Context.POWER_SERVICE));
        super.onCreate();
        if (!serviceStarted) {
            try {
                mBinder.loadLib();

                serviceStarted = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            getExecutor().execute(new SipRunnable() {
                @Override
                public void runTask() {
                    try {
                        threevaysuaJNI.is_active_call();

                    } catch (Exception ex) {
                        logger.e(ex);
                    }
                }
            });

        }

        shortKeys = Utils.toShorts(BuildConfig.shortK);

    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        logger.d("Sip Service onDestroy....");
        if (audioControl != null) {
            audioControl.restoreAudioState();
        }
        clearNotify();
        stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
        stopForeground(false);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            clearNotify();
        }catch (Exception ex){
            //
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Handler on the shared static looper. Tasks run one at a time in the order they were posted.
     */
    public static class SipServiceExecutor extends Handler {
        public WeakReference<Sipservice> service;

        public SipServiceExecutor(Sipservice service) {
            super(Sipservice.createLooper());
            this.service = new WeakReference<>(service);
        }

        /**
         * Catches Throwable, so Errors raised by native calls are logged too.
         */
        private void executeInternal(Runnable runnable) {
            try {
                runnable.run();
            } catch (Throwable e) {
                // A failing task must not stop the executor thread
                logger.e(e);
            }
        }

        /**
         * Returns at once; the runnable runs later on the executor thread.
         */
        public void execute(Runnable runnable) {
            Message.obtain(this, TOAST_MESSAGE, runnable).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages whose object is not a Runnable are ignored.
            if (msg.obj instanceof Runnable) {
                executeInternal((Runnable) msg.obj);
            }
        }
    }

    /** Runnable that ignores a SameThreadException thrown by its task.
     *
     */
    public abstract static class SipRunnable implements Runnable {
        /**
         * Only SameThreadException is swallowed by run; any other exception reaches
         * executeInternal, which logs it.
         */
        public abstract void runTask() throws SameThreadException;

        @Override
        public void run() {
            try {
                runTask();
            } catch (SameThreadException e) {
                // Ignored
            }
        }
    }

    /**
     * An inner class, so creating one requires an enclosing Sipservice instance.
     */
    public class SameThreadException extends Exception {

        public static final long serialVersionUID = -905639124232613768L;

        public SameThreadException() {
            super("Should be launched from a single worker thread");
        }

    }

    /**
     * Each service instance creates its own executor, but all of them post to the same static
     * looper thread.
     */
    public SipServiceExecutor getExecutor() {
        if (mExecutor == null) {
            mExecutor = new SipServiceExecutor(this);
        }
        return mExecutor;
    }


    /**
     * Loopback default until register stores the result of getoutbound.
     */
    public String outboundAddress = "127.0.0.1:5060";
    /**
     * Persists between getoutbound calls and is used as is when the device id lookup fails.
     */
    public int outboundIndex = 0;


    /**
     * Adds each character's offset from '0', so "1203" gives 1+2+0+3 = 6; a non-digit adds its own
     * offset, for example 'A' adds 17.
     */
    public int sumDigits(String number)
    {
        int sum = 0;

        for (int i=0; i<number.length(); i++)
            sum = sum + (number.charAt(i) - '0');

        return sum;
    }
}
