/*
 * Handles sign-in and brings up the call service. onCreate registers startReceiver and binds
 * Sipservice; once connected, the binder is published in the static
 * SettingsActivity.mainISipService, the SIP user agent starts, and a saved sign-in
 * (PREF_AUTO_LOGIN) goes straight to MainActivity with the saved opcode. Otherwise signIn checks
 * the three fields, sets OPCODE_WITH_PREFIX and asks the service to fetch the operator settings.
 * The reply comes back as a "udpfetch" broadcast, whose JSON is saved with the credentials before
 * MainActivity opens. openMain finishes this screen, and onDestroy unregisters and unbinds.
 */
package app.Ui.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.R;
import app.Ui.ui.generic.SettingsActivity;
import app.Ui.utils.AppContext;
import app.service.Sipservice;

import com.callpakistan.dialer.SipAidlInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen: starts the stack, fetches the operator's settings for the opcode and keeps them
 * with the account, then opens the dial pad.
 */
public class StartActivity extends AppCompatActivity {

    /**
     * Preference key for the prefixed opcode; auto-login restores it into
     * SettingsActivity.OPCODE_WITH_PREFIX.
     */
    public static final String PREF_OPCODE = "PREF_OPCODE";
    /**
     * Local SIP port passed to startSipUA.
     */
    public static final int SIP_PORT = 5060;

    public SharedPreferences accountPrefs;
    public EditText opcodeText, userNameText, passwordText;
    public TextView messageText;
    /**
     * Set when the connection arrives and read in onDestroy to decide whether to unbind.
     */
    public boolean serviceBound = false;

    public final BroadcastReceiver startReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the reply to the settings fetch is handled here; other operations on this
            // action are ignored.
            if (!"udpfetch".equals(intent.getStringExtra("operation"))) {
                return;
            }
            // A missing status reads as -1 and, like any status other than 200, only shows the
            // error message.
            if (intent.getIntExtra("udpstatus", -1) != 200) {
                messageText.setText(R.string.opcode_not_found);
                return;
            }
            try {
                // getString throws JSONException when any of the seven keys is missing, so nothing
                // is saved and the error is shown; a partial reply is never stored.
                JSONObject settings = new JSONObject(intent.getStringExtra("udpresponse"));
                // commit writes synchronously, so the settings are on disk before openMain starts
                // MainActivity. PREF_AUTO_LOGIN true makes the next service connection skip this
                // form.
                accountPrefs.edit()
                        .putString(AppContext.WMS_PREF_OUTBOUND_SET, settings.getString("out"))
                        .putString(AppContext.WMS_PREF_SIP, settings.getString("sip"))
                        .putString(AppContext.WMS_PREF_BAL, settings.getString("burl"))
                        .putString(AppContext.WMS_PREF_HEADER, settings.getString("header"))
                        .putString(AppContext.WMS_PREF_FOOTER, settings.getString("footer"))
                        .putString(AppContext.WMS_PREF_DBV, settings.getString("dbversion"))
                        .putString(AppContext.WMS_PREF_APP_SETTINGS, settings.getString("ctrl"))
                        .putString(AppContext.PREF_USER_NAME, userNameText.getText().toString().trim())
                        .putString(AppContext.PREF_USER_PASSWORD, passwordText.getText().toString().trim())
                        .putString(PREF_OPCODE, SettingsActivity.OPCODE_WITH_PREFIX)
                        .putBoolean(AppContext.PREF_AUTO_LOGIN, true)
                        .commit();
                openMain();
            } catch (JSONException e) {
                messageText.setText(R.string.opcode_not_found);
            }
        }
    };

    public final ServiceConnection sipServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // This static handle is what other screens, such as CallLandingActivity, call into, so
            // they depend on this connection having run first.
            SettingsActivity.mainISipService = SipAidlInterface.Stub.asInterface(iBinder);
            serviceBound = true;
            try {
                // The user agent is started on every connection, the auto-login path included.
                SettingsActivity.mainISipService.startSipUA(AppContext.USER_AGENT, AppContext.PTIME, SIP_PORT);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (accountPrefs.getBoolean(AppContext.PREF_AUTO_LOGIN, false)) {
                // Falls back to the current static value when no opcode was saved.
                SettingsActivity.OPCODE_WITH_PREFIX = accountPrefs.getString(PREF_OPCODE, SettingsActivity.OPCODE_WITH_PREFIX);
                openMain();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears the shared handle and the bound flag when the service goes away.
            SettingsActivity.mainISipService = null;
            serviceBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Mode 0 is MODE_PRIVATE; the same file holds the settings and credentials saved by
        // startReceiver.
        accountPrefs = getSharedPreferences(AppContext.WMS_USER_ACC_PREF, 0);
        opcodeText = findViewById(R.id.opcode);
        userNameText = findViewById(R.id.userName);
        passwordText = findViewById(R.id.password);
        messageText = findViewById(R.id.message);
        findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        // RECEIVER_NOT_EXPORTED accepts only the app's own START_RECEIVER broadcasts.
        ContextCompat.registerReceiver(this, startReceiver, new IntentFilter(AppContext.START_RECEIVER),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // BIND_AUTO_CREATE creates the service if needed; the connection callback arrives later on
        // the main thread, so mainISipService stays unset until then.
        bindService(new Intent(this, Sipservice.class), sipServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void signIn() {
        String opcode = opcodeText.getText().toString().trim();
        // All three fields must be non-empty after trimming; otherwise only the message is shown
        // and nothing is sent.
        if (opcode.isEmpty() || userNameText.getText().toString().trim().isEmpty()
                || passwordText.getText().toString().trim().isEmpty()) {
            messageText.setText(R.string.fill_all_fields);
            return;
        }
        // Example: an entry of " 123 " is trimmed to "123" and stored as OTP_PREFIX + "123". It is
        // kept in preferences only if the fetch succeeds.
        SettingsActivity.OPCODE_WITH_PREFIX = SettingsActivity.OTP_PREFIX + opcode;
        try {
            // The fetch sends the bare opcode, not the prefixed one; the answer arrives later
            // through startReceiver.
            SettingsActivity.mainISipService.fetch(AppContext.SIP_IP, opcode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes sign-in from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the unbind happens only when the flag shows a
        // live connection.
        unregisterReceiver(startReceiver);
        if (serviceBound) {
            unbindService(sipServiceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }
}
