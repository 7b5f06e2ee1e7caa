/*
 * Runs a single outgoing call screen. onCreate takes the number from
 * SettingsActivity.callingNumber, registers incallReceiver, records startTime and asks the shared
 * service handle SettingsActivity.mainISipService to place the call under the stored user name.
 * The receiver shows each status text, notes the answer time on CONFIRMED, and on DISCONNECTED
 * writes one "Outgoing" log row and finishes the screen. The buttons forward hang-up, mute,
 * speaker, Bluetooth and keypad digits to the same service.
 */
package app.Ui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.R;
import app.Ui.db.CallLogHelper;
import app.Ui.ui.generic.SettingsActivity;
import app.Ui.utils.AppContext;

/**
 * The call screen: places the call to SettingsActivity.callingNumber through the service, shows
 * its states and offers the in-call controls. The call is logged when it ends.
 */
public class CallLandingActivity extends AppCompatActivity {

    public String number;
    public TextView statusText;
    /**
     * startTime is taken just before makeCall; answeredTime stays 0 until CONFIRMED, and that 0
     * marks an unanswered call.
     */
    public long startTime, answeredTime;
    /**
     * Local toggles: each click flips one and sends the new value, and the button's selected look
     * follows it.
     */
    public boolean muted, speakerOn;

    public final BroadcastReceiver incallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that are not invite signalling, or that lack the extra (read as -1), are
            // ignored.
            if (intent.getIntExtra(AppContext.SIG_TYPE, -1) != AppContext.SIG_TYPE_INVITE) {
                return;
            }
            int callStatus = intent.getIntExtra("callStatus", -1);
            statusText.setText(intent.getStringExtra("data"));
            if (callStatus == AppContext.CONFIRMED) {
                answeredTime = System.currentTimeMillis();
            } else if (callStatus == AppContext.DISCONNECTED) {
                // Example: answered at 10 000 ms and disconnected at 135 500 ms gives 125 seconds,
                // logged as "2:5".
                long spoken = answeredTime == 0 ? 0 : (System.currentTimeMillis() - answeredTime) / 1000;
                // A helper is opened for this single write and closed right after it.
                CallLogHelper callLog = new CallLogHelper(CallLandingActivity.this);
                callLog.addCall(number, "Outgoing", startTime, spoken);
                callLog.close();
                // Finishing leads to onDestroy, which unregisters this receiver.
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_landing);
        number = SettingsActivity.callingNumber;
        ((TextView) findViewById(R.id.callingNumber)).setText(number);
        statusText = findViewById(R.id.callStatus);

        // Registered before the call is placed so that early status broadcasts are not missed;
        // RECEIVER_NOT_EXPORTED accepts only the app's own broadcasts.
        ContextCompat.registerReceiver(this, incallReceiver, new IntentFilter(AppContext.INCALL_RECEIVER),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        startTime = System.currentTimeMillis();
        SharedPreferences accountPrefs = getSharedPreferences(AppContext.WMS_USER_ACC_PREF, 0);
        try {
            // mainISipService must already be set by StartActivity's service connection; the user
            // name falls back to "" when none is saved.
            SettingsActivity.mainISipService.makeCall(number, accountPrefs.getString(AppContext.PREF_USER_NAME, ""), number);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /* the in-call controls; a key of the keypad sends its digit as DTMF */
    public void onControlClick(View v) {
        try {
            // Any view id not listed falls to default, which casts the view to Button and sends
            // its label, so every other control wired here must be a Button whose text is a keypad
            // digit.
            switch (v.getId()) {
                case R.id.hangUpButton:
                    // This only asks the service to end the call; the screen closes when the
                    // DISCONNECTED broadcast arrives.
                    SettingsActivity.mainISipService.hangUp();
                    break;
                case R.id.muteButton:
                    muted = !muted;
                    v.setSelected(muted);
                    SettingsActivity.mainISipService.mute(muted);
                    break;
                case R.id.speakerButton:
                    speakerOn = !speakerOn;
                    v.setSelected(speakerOn);
                    SettingsActivity.mainISipService.speakerPhone(speakerOn);
                    break;
                case R.id.bluetoothButton:
                    SettingsActivity.mainISipService.toggleBluetooth();
                    break;
                default:
                    SettingsActivity.mainISipService.senddtmf(((Button) v).getText().toString());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(incallReceiver);
        super.onDestroy();
    }
}
