/*
 * Shows the saved user name and MainActivity's static balanceFromSipREG, each formatted into a
 * string resource. The balance is read once in onCreate and is not refreshed while the screen
 * stays open.
 */
package app.Ui.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.R;
import app.Ui.utils.AppContext;

/**
 * The signed-in account: its user name and the balance that the dial pad last showed.
 */
public class myaccount extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccount);
        // Gives "" when no sign-in has been saved.
        String userName = getSharedPreferences(AppContext.WMS_USER_ACC_PREF, 0).getString(AppContext.PREF_USER_NAME, "");
        ((TextView) findViewById(R.id.accountUserName)).setText(getString(R.string.account_user, userName));
        ((TextView) findViewById(R.id.accountBalance)).setText(getString(R.string.account_balance, MainActivity.balanceFromSipREG));
    }
}
