/*
 * Runs the dialer's home screen: it binds to the SIP service, registers the saved account through
 * it, and reacts to results broadcast back under AppContext.HOME_RECEIVER. When the service
 * connects, OnRegister reads account and network settings from the "user_acc_pref" preferences,
 * picks the Wi-Fi or mobile-data part of the outbound settings, loads tuning values into the
 * service and registers again. A successful "REG" broadcast triggers getBalance, and the "balance"
 * reply comes back through the same receiver, where validateBalance cleans it before display. The
 * keypad, delete button and the contact and call-history pickers edit the dialed-number field,
 * with the cursor tracked in selectionStart and selectionEnd. Much of the state is static, so
 * static methods act on the instance stored in mainActivity by the latest onCreate.
 */
package app.Ui.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.R;
import app.Ui.db.CallLogHelper;
import app.Ui.ui.Fragment.CallHistoryFragment;
import app.Ui.ui.generic.BaseActivity;
import app.Ui.ui.generic.CircleButton;
import app.Ui.ui.generic.PhoneNumberText;
import app.Ui.ui.generic.SettingsActivity;
import app.Ui.utils.AppContext;
import app.Ui.utils.Helper;
import app.logger.Logger;
import app.logger.SimpleLoggerImpl;
import app.service.Sipservice;

import com.callpakistan.dialer.SipAidlInterface;
import com.google.android.material.navigation.NavigationView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the activity_main layout to contain every view looked up by id here, such as statusTxt,
 * balanceTxt, navMenuBalanceTxt and dailedNumber.
 */
public class MainActivity extends BaseActivity {

    public Logger logger = new SimpleLoggerImpl(MainActivity.class);
    /**
     * Read from WMS_PREF_HEADER in onCreate and used as the toolbar title. It stays null when that
     * preference is unset.
     */
    public String headerTitle = null;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * which picker returned.
     */
    public int contactPickRequest = 1, extraPickRequest = 5, callHistoryRequest = 4;
    public ImageButton backDeleteButton;
    public PhoneNumberText dialedNumberText;
    public CallLogHelper callLogHelper;
    /**
     * Static copy of the "user_acc_pref" preferences, assigned in onCreate. getBalance reads the
     * credentials from it, so getBalance needs onCreate to have run first.
     */
    public static SharedPreferences accountPrefs;
    /**
     * Holds the last balance text after validation, either an empty string or text such as "$
     * 12.5000".
     */
    public static String balanceFromSipREG = "";
    public static DrawerLayout mDrawerLayout;
    public Toolbar toolbar;
    public ActionBarDrawerToggle mDrawerToggle;
    public CharSequence mDrawerTitle;
    public CharSequence mTitle;
    public NavigationView navigationView;
    /**
     * Cursor positions captured just before backPressed runs. displayKey also moves selectionStart
     * forward after each inserted key.
     */
    public int selectionStart, selectionEnd;
    /**
     * Snapshot of the field text that backPressed edits. The caller must refresh it first, as the
     * delete button's click listener does.
     */
    public String lastText;
    /**
     * Set in onCreate. The receiver, the dialogs and the static methods reach views and
     * preferences through this reference.
     */
    public static MainActivity mainActivity;
    public static Context mContext;

    /**
     * Registered in onCreate as not exported. Each intent carries statusCode (defaulting to -1),
     * data and from. The from extra chooses between the registration branch and the balance
     * branch, and any other value is ignored. Senders must set from, because equals is called on
     * it without a null check.
     */
    public final BroadcastReceiver mainReceiver = new BroadcastReceiver() {

        @SuppressWarnings("static-access")
        @Override
        public void onReceive(Context context, Intent intent) {
            int statusCode = intent.getIntExtra("statusCode", -1);
            String data = intent.getStringExtra("data");
            String from = intent.getStringExtra("from");

            // Any pending progress dialog is closed before the result is handled. An exception
            // thrown here, for example when no dialog was ever created, is swallowed.
            try {
                if (mainActivity.progressDialog != null || mainActivity.progressDialog.isShowing()) {
                    mainActivity.progressDialog.dismiss();
                }
            } catch (Exception e) {

            }

            // A registration result is only acted on while the device reports an active, connected
            // and available network. Without one, only the internet error status is shown.
            if (from.equals("REG")) {
                ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
                    // These three codes all count as a successful registration. In each case the
                    // status text changes, the balance is requested and the shared error flag is
                    // cleared. The call button relies on that status text no longer being the
                    // default.
                    if (statusCode == AppContext.REGISTER_SUCCESS || statusCode == AppContext.REDIS_DBV_MISMATCH
                            || statusCode == AppContext.SERVER_RESET) {

                        ((TextView) mainActivity.findViewById(R.id.statusTxt)).setText(AppContext.STRING_REGISTERED);
                        getBalance();
                        SettingsActivity.registrationError = false;

                    } else if (statusCode == AppContext.REQUEST_TIMEOUT_REG) {
                        // On a registration timeout, reset() turns off auto login and returns to
                        // StartActivity.
                        Toast.makeText(mainActivity, AppContext.MSG_TIMEOUT, Toast.LENGTH_LONG).show();
                        reset();
                    } else if (statusCode == AppContext.REDIS_OP_INACTIVE) {
                        // An inactive operator code shows the fixed DEACTIVE_OPCODE text, not the
                        // broadcast's data.
                        onRegistrationError(MainActivity.this, statusCode, AppContext.DEACTIVE_OPCODE);
                        Helper.errorStatus(mainActivity, AppContext.DEACTIVE_OPCODE);
                    } else if (statusCode == AppContext.FORBIDDEN_REG ||
                            (statusCode != AppContext.SERVER_RESET && statusCode != AppContext.REDIS_OP_INACTIVE
                                    && statusCode != AppContext.FORBIDDEN_REG && statusCode != AppContext.REQUEST_TIMEOUT_REG)) {
                        // Reached by FORBIDDEN_REG and by every code not handled above, including
                        // -1 when the extra is missing, because the second half of the condition
                        // only excludes codes already handled. The broadcast's data text becomes
                        // both the error reason and the status message.
                        onRegistrationError(MainActivity.this, statusCode, data);
                        Helper.errorStatus(mainActivity, data);

                    }
                } else {
                    Helper.errorStatus(mainActivity, AppContext.CHECK_INTERNET);
                }
            } else if (from.equals("balance")) {
                // validateBalance returns either an empty string or "$ " followed by a number with
                // four decimals. For example, "Balance 12.5" becomes "$ 12.5000". The toolbar
                // balance only changes for non-empty text of at most 14 characters. The navigation
                // menu always takes the text, so a rejected reply blanks it there.
                String balanceText = validateBalance(data);
                balanceFromSipREG = balanceText;
                if (balanceText.length() <= 14 && !balanceText.equals(""))
                    ((TextView) mainActivity.findViewById(R.id.balanceTxt)).setText(balanceText);
                ((TextView) mainActivity.findViewById(R.id.navMenuBalanceTxt)).setText(balanceText);
            }
        }
    };

    /* Checking Balance if its format is wrong */
    public String validateBalance(String balanceText) {

        // The whole reply is rejected if it is empty, contains "<", or contains, ignoring case,
        // null, html, not, invalid, error or timeout. Because "not" is a plain substring test, a
        // word such as "note" also rejects the reply. The input must not be null, since
        // toLowerCase is called on it directly.
        if (!balanceText.toLowerCase().contains("null") && !balanceText.equals("") && !balanceText.toLowerCase().contains("html") && !balanceText.contains("<")
                && !balanceText.toLowerCase().contains("not") && !balanceText.toLowerCase().contains("invalid") &&
                !balanceText.toLowerCase().contains("error") && !balanceText.toLowerCase().contains("timeout")
        ) {

            // Only the first number in the text is kept. If there is none, res stays empty and no
            // "$ " prefix is added. For example, "Your credit 3.14159 left" gives "3.14159", which
            // becomes "$ 3.1416".
            String res = matches(balanceText);
            if (!res.equals(""))
                res = "$ " + round(res.trim(), 4);

            return res;
        } else
            return "";
    }


    /* return only number without any character */
    public String numberPattern = "[-+]?[0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?";

    /**
     * Returns the first run that fits numberPattern: an optional sign, digits with an optional
     * decimal point, and an optional exponent. If nothing fits, it returns an empty string. For
     * example, "abc-0.25xyz" gives "-0.25", and "1e3" gives "1e3". The pattern is compiled again
     * on every call.
     */
    public String matches(String stringToMatch) {
        Pattern pattern = Pattern.compile(numberPattern);
        Matcher matcher = pattern.matcher(stringToMatch);

        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        try {
            // Back never leaves the screen directly; with no active call, or no service to hold
            // one, it asks whether to exit.
            if (SettingsActivity.mainISipService == null || SettingsActivity.mainISipService.activeCall() == 0)
                onExitClick();
        } catch (RemoteException re) {
            // When the service call fails, the stack trace is printed and the back press has no
            // further effect.
            re.printStackTrace();
        }
    }

    /* deletes the character before the cursor or the selected text */
    private String backPressed() {
        // temp starts as the whole text, so with the cursor at 0 and no selection the field is
        // reset to the same text. With a collapsed cursor, the character before it is dropped:
        // "12345" with the cursor at 3 becomes "1245", and the cursor moves to 2. With a
        // selection, the range is removed: "12345" selected from 1 to 3 becomes "145", and the
        // cursor stays at 1.
        String temp = lastText;
        if (selectionStart == 0 && selectionEnd == 0) {
            // nothing to delete
        } else if (selectionStart == selectionEnd && selectionStart > 0) {
            String substString1 = lastText.substring(0, selectionStart);
            String substring2String = lastText.substring(selectionStart, lastText.getBytes().length);
            substString1 = substString1.substring(0, substString1.getBytes().length - 1);
            temp = substString1 + "" + substring2String;

            selectionStart--;
        } else if (selectionStart != selectionEnd) {
            String substString1 = lastText.substring(0, selectionStart);
            String substring2String = lastText.substring(selectionEnd, lastText.getBytes().length);

            temp = substString1 + "" + substring2String;
        }
        dialedNumberText.setText(temp);
        dialedNumberText.setSelection(selectionStart);
        return temp;
    }

    /**
     * Calls Helper.iterateInstalledApps on a background thread and prints any exception. The
     * result is always an empty string, and onPostExecute does nothing with it. onResume starts
     * this task when validateMicAvailability reports the microphone as unavailable.
     */
    private class CheckMicAccess extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... voids) {
            String data = "";
            try {

                Helper.iterateInstalledApps();

            } catch (Exception e) {
                e.printStackTrace();

            }
            return data;
        }

        @Override
        public void onPostExecute(String result) {


        }
    }

    private void checkPermissions() {
        // Runtime permission requests exist only from API 23 on, so older devices skip this. The
        // request uses code 1, while onRequestPermissionsResult below only examines code 106.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        }
    }

    /*
     * Clears the dial display
     */
    private void clearDisplay() {
        // Also reached through a long press on the delete button, through clearDialedNumber, and
        // before a picked contact's number is inserted.
        dialedNumberText.setText("");
    }

    /**
     * Inserts the key at the cursor and advances the cursor by one. For example, "123" with the
     * cursor at 1 and key "9" becomes "1923" with the cursor at 2. The length check allows
     * insertion while the text has up to 16 characters, so keypad input stops at 17. A selection
     * is not replaced; the key goes in at its start.
     */
    private void displayKey(String key) {
        String str = dialedNumberText.getText().toString();

        if (dialedNumberText.getText().length() <= 16) {
            selectionStart = dialedNumberText.getSelectionStart();
            str = str.substring(0, selectionStart)
                    + key
                    + str.substring(selectionStart, str.getBytes().length);
            selectionStart++;
            dialedNumberText.setText(str);
            dialedNumberText.setSelection(selectionStart);
        }
    }

    /**
     * Built in onCreate and used both to bind to Sipservice and to stop it in onShutdown.
     */
    public Intent serviceIntent;
    public ProgressDialog progressDialog;

    /* registers the saved account with the SIP service */
    public static void OnRegister() {
        // Credentials and server settings come from "user_acc_pref", with built-in defaults for
        // any missing key. The opcode is copied from SettingsActivity into OPCODE_VALUE before
        // registering.
        SharedPreferences sPrefs = mainActivity.getSharedPreferences("user_acc_pref", 0);

        String username = sPrefs.getString("PREF_USER_NAME", "testacc");
        String password = sPrefs.getString("PREF_USER_PASSWORD", "password@1");
        String full_name = sPrefs.getString(AppContext.PREF_DISP_NAME, "");

        // Shows the username in the navigation header. A failure, such as the view being absent,
        // is ignored.
        try {
            ((TextView) mainActivity.findViewById(R.id.phonenumber_navigation)).setText(username.trim());
        } catch (Exception e) {
        }

        String opcode = SettingsActivity.OPCODE_WITH_PREFIX;
        String outbound = sPrefs.getString("WMS_PREF_OUTBOUND_SET", "203.0.113.11");
        String domain = sPrefs.getString("WMS_PREF_SIP", "203.0.113.11");
        String dbv = sPrefs.getString("WMS_PREF_DBV", "0");

        SettingsActivity.OPCODE_VALUE = opcode;

        String data = "";
        String newcode = "";

        // networkInfo is compared against the Wi-Fi and mobile-data constants. For any other
        // value, data stays empty and outDec keeps its initial value.
        String networkInfo = Helper.checkNetworkStatus(mContext);

        newcode = Helper.simOperatorNo(mContext);

        String outDec = "127.0.0.1";
        AppContext.SIP_IP = domain;

        // Defaults for the service tuning values, used when the JSON settings lack a key. Unlike
        // the others, issi has no else branch, so it simply keeps 3.
        int iup = 10;
        int iupc = 15;
        int isp = 5;
        int ispc = 200;
        int issi = 3;
        String mparam_Temp;

        try {
            AppContext.TEMP_NEWCODE = newcode;
            /* get wifi/mobile ip */

            if (networkInfo.equals(AppContext.CONNECTED_TO_WIFI)) {
                AppContext.REGISTER_FROM = "REG_WIFI";
                outDec = Helper.seperatOut(outbound, AppContext.CONNECTED_TO_WIFI, "ips");
                data = Helper.seperatSet(outbound, AppContext.CONNECTED_TO_WIFI);
            } else if (networkInfo.equals(AppContext.CONNECTED_TO_DATA)) {
                // On mobile data, the SIM operator codes ETHISLATDATA and ETHISLATDATAA are
                // handled like Wi-Fi. They use the Wi-Fi part of the outbound settings and set
                // REGISTER_FROM to "REG_WIFI".
                if (newcode.equals(AppContext.ETHISLATDATA)
                        || newcode
                        .equals(AppContext.ETHISLATDATAA)) {
                    AppContext.REGISTER_FROM = "REG_WIFI";
                    outDec = Helper.seperatOut(outbound, AppContext.CONNECTED_TO_WIFI, "ips");
                    data = Helper.seperatSet(outbound, AppContext.CONNECTED_TO_WIFI);
                } else {
                    AppContext.REGISTER_FROM = "mobileData";
                    outDec = Helper.seperatOut(outbound, AppContext.CONNECTED_TO_DATA, "ips");
                    data = Helper.seperatSet(outbound, AppContext.CONNECTED_TO_DATA);
                }
            }

            String mp = null;
            String dmp = null;
            String up = "";
            String upc = "";
            String sp = "";
            String spc = "";
            String ssi = "";

            // If data is not valid JSON, mp and dmp stay null and the integer defaults remain. A
            // non-numeric value in up, upc, sp, spc or ssi makes parseInt throw. Values parsed
            // before the failure are kept, later ones keep their defaults, and the catch below
            // substitutes the fixed parameter string.
            if (Helper.isJSONValid(data)) {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("wmp") && !jsonObject.isNull("wmp")) {
                    mp = jsonObject.getString("wmp");
                } else
                    mp = null;

                if (jsonObject.has("dmp") && !jsonObject.isNull("dmp")) {
                    dmp = jsonObject.getString("dmp");
                }

                if (jsonObject.has("up") && !jsonObject.isNull("up")) {
                    up = jsonObject.getString("up");
                    iup = Integer.parseInt(up);
                } else
                    iup = 10;
                if (jsonObject.has("upc") && !jsonObject.isNull("upc")) {
                    upc = jsonObject.getString("upc");
                    iupc = Integer.parseInt(upc);
                } else
                    iupc = 15;
                if (jsonObject.has("sp") && !jsonObject.isNull("sp")) {
                    sp = jsonObject.getString("sp");
                    isp = Integer.parseInt(sp);
                } else
                    isp = 5;
                if (jsonObject.has("spc") && !jsonObject.isNull("spc")) {
                    spc = jsonObject.getString("spc");
                    ispc = Integer.parseInt(spc);
                } else
                    ispc = 200;
                if (jsonObject.has("ssi") && !jsonObject.isNull("ssi")) {
                    ssi = jsonObject.getString("ssi");
                    issi = Integer.parseInt(ssi);
                }
            }

            // wmp takes priority and dmp is the fallback. When both are missing, null is what
            // reaches loadsettings.
            mparam_Temp = mp;
            if (mp == null)
                mparam_Temp = dmp;

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading network or JSON settings falls back to this fixed
            // parameter string.
            mparam_Temp = "ssl:001:nnarsg:16:251";
        }

        try {
            // The settings are loaded into the service before the old registration is dropped and
            // a new one is made, so the new registration uses them. A non-numeric dbv or a null
            // service interface throws here, and the whole step is skipped silently.
            AppContext.mparam_Final = mparam_Temp;

            SettingsActivity.mainISipService.loadsettings(mparam_Temp, iup, iupc, isp, issi, ispc,
                    Integer.parseInt(dbv));

            SettingsActivity.mainISipService.unRegister();
            SettingsActivity.mainISipService.register(username, password, full_name, domain,
                    outDec, SettingsActivity.OPCODE_WITH_PREFIX, 1);

        } catch (Exception e) {
        }
    }

    /**
     * True from onServiceConnected until the service disconnects or the activity is destroyed.
     * unRegister and shutdown calls check it first.
     */
    public boolean serviceBound = false;
    public ServiceConnection sipServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The AIDL proxy goes into the static SettingsActivity.mainISipService, and
            // registration starts right away. serviceBound only becomes true after OnRegister
            // returns.
            logger.i("Sip service for home activity connected");
            // Now we can call methods in the AIDL
            SettingsActivity.mainISipService =
                    SipAidlInterface.Stub.asInterface(iBinder);
            try {
                OnRegister();
            } catch (Exception e) {
                e.printStackTrace();
            }
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Setting the interface to null lets onBackPressed and the logout menu treat the
            // missing service as "no active call".
            logger.i("Sip service for home activity disconnected");
            // We should release the references of Sip Service
            SettingsActivity.mainISipService = null;
            serviceBound = false;
        }
    };

    /* on reicever(Registration Status) get the balnce */
    public static void getBalance() {
        // The balance template is read through mainActivity, while the credentials come from the
        // static accountPrefs. Both refer to "user_acc_pref", so they hold the same values. The
        // action bar title is set to the stored header first.
        SharedPreferences sPrefs = mainActivity.getSharedPreferences("user_acc_pref", 0);

        String strBalanceSet = sPrefs.getString("WMS_PREF_BAL", "");
        String user_Name = accountPrefs.getString("PREF_USER_NAME", "");
        String password = accountPrefs.getString("PREF_USER_PASSWORD", "");
        String header = accountPrefs.getString("WMS_PREF_HEADER", "");

        String res = "";
        try {
            mainActivity.getSupportActionBar().setTitle(header);
        } catch (Exception e) {
        }
        try {
            // The JSON's "swu" value is a template. $u and $p are replaced with the username and
            // password, then every space is removed. For example, "id=$u; pw=$p" with user 42 and
            // password pw becomes "id=42;pw=pw". A missing or invalid template raises
            // JSONException and no fetch is made. The reply is handled by mainReceiver's "balance"
            // branch.
            JSONObject balSetObj = new JSONObject(strBalanceSet);
            res = balSetObj.getString("swu");
            res = res.replace("$u", user_Name).replace("$p", password).replace(" ", "");
            SettingsActivity.mainISipService.balanceFetch(res);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /* shows the message and, on confirmation, restarts the app through the splash screen */
    public static void onappexitClick(String message) {
        // The dialog cannot be cancelled and only offers Yes. Confirming schedules a one-shot
        // launch of SplashScreen about 100 ms later through AlarmManager, then finishes the task's
        // activities and kills the process, so the alarm starts the app again.
        new AlertDialog.Builder(mainActivity)
                .setTitle("Settings")
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent splashIntent = new Intent(mainActivity, SplashScreen.class);
                                PendingIntent pendingIntent = PendingIntent.getActivity(mainActivity, 0,
                                        splashIntent, PendingIntent.FLAG_ONE_SHOT);
                                AlarmManager alarmManager = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
                                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                                mainActivity.finish();
                                mainActivity.finishAffinity();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                .create()
                .show();
    }

    public void reset() {
        // Turns off auto login, then replaces this screen with StartActivity. It is used when
        // registration times out.
        SharedPreferences accountPrefs = getSharedPreferences("user_acc_pref", 0);

        SharedPreferences.Editor editor = accountPrefs.edit();
        editor.putBoolean(AppContext.PREF_AUTO_LOGIN, false);
        editor.commit();
        editor.apply();

        mainActivity.finish();
        mainActivity.startActivity(new Intent(mainActivity, StartActivity.class));
    }

    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        // The same listener serves both buttons, so it has to check the which argument to tell OK
        // from Cancel.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The static references are assigned before bindService. OnRegister runs from the
        // connection callback and needs mainActivity and mContext to exist by then.
        mainActivity = this;
        mContext = getApplicationContext();
        AppContext.context = this;

        TextView stat = mainActivity.findViewById(R.id.statusTxt);
        // The call button compares the status text against this default to decide whether any
        // registration result has arrived yet.
        stat.setText(AppContext.STRING_REG_DEFAULT_STATUS);

        serviceIntent = new Intent(this, Sipservice.class);
        bindService(serviceIntent, sipServiceConnection, Context.BIND_AUTO_CREATE);
        ContextCompat.registerReceiver(this, mainReceiver, new IntentFilter(AppContext.HOME_RECEIVER),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // Lifts StrictMode thread-policy checks for this thread, so disk and network work on the
        // UI thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        callLogHelper = new CallLogHelper(this);
        accountPrefs = getSharedPreferences("user_acc_pref", 0);

        headerTitle = accountPrefs.getString("WMS_PREF_HEADER", null);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The AudioManager is kept in SettingsActivity's static field am.
        SettingsActivity.am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        /* Setup the main layout */
        toolbar = findViewById(R.id.tool_bar);
        // Failures while installing the toolbar as the action bar are ignored, leaving the title
        // unset.
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(headerTitle);
        } catch (Exception e) {

        }
        // Both titles start as the activity title. The setTitle override below only updates
        // mTitle.
        mTitle = mDrawerTitle = getTitle();

        mDrawerLayout = findViewById(R.id.drawer_layout);

        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // enable ActionBar app icon to behave as action to toggle nav drawer

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        navigationView = findViewById(R.id.navigation);
        // Selecting a navigation item only closes the drawer. The actual menu actions are in
        // navigationMenuOnClick, which switches on view ids.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menu) {
                mDrawerLayout.closeDrawers();
                return true;

            }
        });

        // The toolbar's navigation icon opens the left drawer or closes it if it is already open.
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        dialedNumberText = findViewById(R.id.dailedNumber);
        dialedNumberText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        callLogHelper = new CallLogHelper(this);
        backDeleteButton = findViewById(R.id.backDelete);
        CircleButton callButton = findViewById(R.id.phone_dial);
        /* registers a callback to be invoked when this call button is clicked. */
        callButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Calls are refused while the status still shows the default text, meaning no
                // registration result has replaced it. Any other text, including an error message,
                // lets onCallClick run.
                TextView stat = mainActivity.findViewById(R.id.statusTxt);
                if (stat.getText().toString().equals(AppContext.STRING_REG_DEFAULT_STATUS)) {
                    Toast.makeText(getApplicationContext(), AppContext.STRING_REG_DEFAULT_STATUS, Toast.LENGTH_SHORT).show();
                } else
                    onCallClick();
            }
        });

        backDeleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // backPressed works only from these fields, so the selection and text must be
                // captured immediately before it runs.
                selectionStart = dialedNumberText.getSelectionStart();
                selectionEnd = dialedNumberText.getSelectionEnd();
                lastText = dialedNumberText.getText().toString();
                backPressed();
            }
        });

        backDeleteButton.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the plain click does not also delete
                // a character.
                clearDisplay();
                return true;
            }
        });

        Helper.checkAndRequestPermissions(mContext, mainActivity);
    }

    public void redial() {
        // Fills the field with whatever number CallLogHelper.getFirstContact returns. onCallClick
        // uses this when the field is empty.
        String redialNumber = callLogHelper.getFirstContact();
        dialedNumberText.setText(redialNumber);
    }

    private boolean validateMicAvailability(){
        boolean available = true;
        // Opens the microphone at 44100 Hz mono with the default encoding and a 44100-byte buffer.
        // The microphone counts as unavailable if the recorder is not stopped at first, or if it
        // fails to reach the recording state after startRecording. The recorder is always
        // released. Exceptions, such as a failure when recording is not permitted, propagate to
        // onResume, which swallows them.
        AudioRecord recorder =
                new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_DEFAULT, 44100);
        try {
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED ) {
                available = false;
            }

            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
                available = false;
            }
            recorder.stop();
        } finally {
            recorder.release();
        }
        return available ;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after state restore keeps the drawer indicator in step with whether the drawer
        // is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu show, though no items are added to it here.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * These static wrappers let other classes reach the private editing methods on a given
     * instance. invokeBackPressed uses whatever selection and text were last captured.
     */
    public static void clearDialedNumber(MainActivity mn) {
        mn.clearDisplay();
    }

    public static String invokeBackPressed(MainActivity mn) {
        return mn.backPressed();
    }

    @SuppressLint("ResourceAsColor")
    public void numberOnClick(View v) {
        // The field is looked up again on each key press. The 40-character limit here is looser
        // than the 16-character check in displayKey, which is the one that actually stops input.
        PhoneNumberText text = findViewById(R.id.dailedNumber);
        dialedNumberText = text;
        if (text.getText().toString().length() < 40) {

            // The pressed key fades out over 100 ms and back once in reverse, a blink of about 200
            // ms.
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(100); //You can manage the blinking time with this parameter
            anim.setInterpolator(new LinearInterpolator());
            anim.setBackgroundColor(android.R.color.white);
            anim.setRepeatCount(1);
            anim.setRepeatMode(Animation.REVERSE);
            v.startAnimation(anim);

            String input = "";
            switch (v.getId()) {
                case R.id.num_one:
                    input = "1";
                    break;
                case R.id.num_two:
                    input = "2";
                    break;
                case R.id.num_three:
                    input = "3";
                    break;
                case R.id.num_four:
                    input = "4";
                    break;
                case R.id.num_five:
                    input = "5";
                    break;
                case R.id.num_six:
                    input = "6";
                    break;
                case R.id.num_seven:
                    input = "7";
                    break;
                case R.id.num_eight:
                    input = "8";
                    break;
                case R.id.num_nine:
                    input = "9";
                    break;
                case R.id.num_hash:
                    input = "#";
                    break;
                case R.id.num_star:
                    input = "*";
                    break;
                case R.id.num_zero:
                    input = "0";
                    break;
                default:
                    // A view id that is not a keypad key returns without inserting anything.
                    return;

            }
            displayKey(input);
        }


    }

    @Override
    public void onResume() {
        // The microphone check runs before super.onResume, and any exception it throws is ignored.
        try {
            if(!validateMicAvailability())
                new CheckMicAccess().execute();
        } catch (Exception e) {

        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            // onCreate bound the service and registered the receiver, so both are released
            // whether or not the service has connected.
            unregisterReceiver(mainReceiver);
            unbindService(sipServiceConnection);
            // Unbinding does not trigger onServiceDisconnected, so the flag is cleared here.
            // Exceptions, such as a receiver that is already unregistered, are ignored.
            serviceBound = false;
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Opens the call history for picking a number.
     *
     * @param v
     */
    public void onCallHistoryClick(View v) {
        // The picker opens only when Helper reports the permissions as granted. The chosen number
        // comes back as the "result" extra under callHistoryRequest.
        if (Helper.checkAndRequestPermissions(mContext, mainActivity)) {
            startActivityForResult(new Intent(this, CallHistoryFragment.class), callHistoryRequest);
        }
    }

    /**
     * Puts the number picked from the call history or the contacts into the dial display
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == callHistoryRequest) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // For RESULT_OK, data is assumed to be non-null and to carry the "result" extra.
                String result = data.getStringExtra("result");
                dialedNumberText.setText(result);
            }
        }

        if (requestCode == extraPickRequest) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                dialedNumberText.setText(result);
            }
        }

        if (requestCode == contactPickRequest && data != null) {

            //hurray, we got the contact, let's handle it!
            if (resultCode == Activity.RESULT_OK) {
                // The field is cleared first, so it stays empty when the contact has no phone
                // number. The phone query runs only when HAS_PHONE_NUMBER is "1". Each returned
                // row overwrites the field, so the last number wins. Every non-alphanumeric
                // character is stripped, so "+92 300-123" becomes "92300123".
                String number = "", contactId = "";
                //data.getData() is something like content://contacts/people/27
                clearDisplay();

                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {

                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String hasPhoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (hasPhoneNumber.equalsIgnoreCase("1")) {
                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[]{contactId}, null);
                        while (phones.moveToNext()) {
                            String contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            number = contactNumber.replaceAll("[^a-zA-Z0-9]+", "");
                            dialedNumberText.setText(number);
                        }
                        phones.close();
                    }
                }
                if (cursor != null)
                    cursor.close();

            }
        }
    }


    /* Check the number */
    public void onCallClick() {
        // Calling requires an active, connected and available network. Otherwise only a toast is
        // shown.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
            // The number is kept in the static SettingsActivity.callingNumber, not passed as an
            // intent extra, and all whitespace is removed. An empty field triggers redial instead
            // of a call.
            SettingsActivity.callingNumber = dialedNumberText.getText().toString().replaceAll("\\s", "");

            if (!SettingsActivity.callingNumber.equals("")) {
                if (SettingsActivity.callingNumber.length() > 0) {
                    SettingsActivity.callingNumber = SettingsActivity.callingNumber.replaceAll("\\s", "");
                    Intent callLanding = new Intent(MainActivity.this, CallLandingActivity.class);
                    startActivity(callLanding);
                }
            } else redial();

        } else
            Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Every permission is first assumed granted, then overwritten with the actual results. A
        // permission missing from the results therefore counts as granted. An empty grantResults,
        // as when the request is interrupted, changes nothing.
        if (requestCode == 106) {
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
            // Fill with results
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Check whether all three permissions are granted
                if (perms.get(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission Denied
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        // A rationale can still be shown, so a dialog explains the need. OK
                        // requests the permissions again, and Cancel does nothing.
                        showDialogOK("Contacts,Audio,PhoneState Permission required for this app",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                Helper.checkAndRequestPermissions(mContext, mainActivity);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                });
                    }
                    //permission is denied (and never ask again is  checked)
                    else {
                        // No rationale can be shown for any of them, so the user is pointed to the
                        // system settings.
                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /* this is navigationMenu bar OnClick method. onMenuClick methods work*/
    public void navigationMenuOnClick(View view) {

        Intent intent;
        // Every menu action closes the drawer first. Logout behaves like Back: the exit prompt
        // appears only when there is no active call or no service, and a failed service call is
        // ignored silently.
        switch (view.getId()) {

            case R.id.navMenuMyaccount:
                mDrawerLayout.closeDrawers();
                intent = new Intent(MainActivity.this, myaccount.class);
                startActivity(intent);
                break;
            case R.id.navMenuLogout:
                mDrawerLayout.closeDrawers();
                try {

                    if (SettingsActivity.mainISipService == null || SettingsActivity.mainISipService.activeCall() == 0)
                        onExitClick();
                } catch (RemoteException re) {

                }
                break;

            case R.id.navMenuReset:
                mDrawerLayout.closeDrawers();
                resetDialer();

                break;
            case R.id.navMenuAbout:
                mDrawerLayout.closeDrawers();
                intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.navMenupolicy:
                mDrawerLayout.closeDrawers();
                intent = new Intent(MainActivity.this, PrivacypolicyActiviy.class);
                startActivity(intent);
                break;
            default:


        }
    }


    
    public void onContactClick(View v) {
        if (Helper.checkAndRequestPermissions(mContext, mainActivity)) {
            // Picks a contact's phone entry. The returned URI is handled under contactPickRequest
            // in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent, contactPickRequest);
        }
    }

    /*
     * Below method is used for unRegister the current user from the SIP service.
     */
    public void onUnRegisterClick(View v) {

        try {
            // Unregistering is skipped while the service is not bound. The view argument is not
            // read, which is why onExitClick passes null.
            if (serviceBound)
                SettingsActivity.mainISipService.unRegister();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /*
     * Below method is used for Exit from the application.
     */
    public void onExitClick() {
        // No just dismisses the dialog. Yes unregisters, finishes the activity and kills the
        // process.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Exit")
                .setMessage("Do you want to Exit ?")

                // Set the action buttons
                .setNegativeButton(android.R.string.no,
                        null)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                onUnRegisterClick(null);
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).create();
        dialog.show();
    }

    public void resetDialer() {
        // Turns off auto login and goes back to StartActivity, the same as reset() apart from the
        // extra apply. It is reached from the navigation menu's Reset entry.
        SharedPreferences accountPrefs = getSharedPreferences("user_acc_pref", 0);

        SharedPreferences.Editor editor = accountPrefs.edit();
        editor.putBoolean(AppContext.PREF_AUTO_LOGIN, false);
        editor.commit();

        mainActivity.finish();

        mainActivity.startActivity(new Intent(mainActivity, StartActivity.class));

    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    public void onShutdown(View v) {

        try {

            // Asks the service to shut down, then stops it. A bound service keeps running until
            // every client unbinds, which for this screen happens in onDestroy after finish.
            if (serviceBound)
                SettingsActivity.mainISipService.shutdown();

            stopService(serviceIntent);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        this.finish();
    }


    /*
     * Marks the registration as failed and shows the reason in the status text.
     */
    private void registrationErrorCheck(int statusCode, String data) {
        // Records the failure in SettingsActivity's shared fields and shows the reason. The
        // statusCode argument is not read. A null reason makes setStatusMsg throw, which is
        // swallowed, leaving the status text unchanged.
        SettingsActivity.registrationError = true;
        SettingsActivity.registrationErrorReason = data;

        try {
            setStatusMsg(SettingsActivity.registrationErrorReason);
        } catch (Exception e) {
        }

    }

    public void setStatusMsg(String errorMsg) {
        // An empty message leaves the current status text, including the default registration
        // status, untouched.
        if (!errorMsg.equals("")) {

            TextView status = mainActivity.findViewById(R.id.statusTxt);
            status.setText(errorMsg);

        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // super is not called, so setTitle only records the title. The visible title is set
        // through getSupportActionBar().setTitle instead.
        mTitle = title;
    }

    public static void onRegistrationError(MainActivity mn, int code, String data) {
        // Static entry used by mainReceiver to reach the private error handling of a given
        // instance.
        mn.registrationErrorCheck(code, data);
    }


    public static String round(String input, int scale) {
        // Rounds half up to the given number of decimals and returns the result without an
        // exponent. For example, "2.71828" at scale 4 gives "2.7183", "5" gives "5.0000", and
        // "1e3" gives "1000.0000". Text that is not a number throws NumberFormatException.
        BigDecimal d = new BigDecimal(input);
        d = d.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return d.toPlainString();
    }

    /* in case username / password is not correct: turns off auto login and launches the startActivity */
    public void forbidden() {
        // Posting to the UI thread lets this be called from any thread. It turns off auto login,
        // replaces this screen with StartActivity and shows a centred toast about the wrong
        // credentials.
        mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SharedPreferences accountPrefs = getSharedPreferences("user_acc_pref", 0);
                SharedPreferences.Editor editor = accountPrefs.edit();
                editor.putBoolean(AppContext.PREF_AUTO_LOGIN, false);
                editor.commit();
                mainActivity.finish();
                mainActivity.startActivity(new Intent(mainActivity, StartActivity.class));

                Toast toast = Toast.makeText(mainActivity, "Username / Password Wrong ", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        });
    }

}
