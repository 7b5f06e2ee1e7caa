/*
 * Shows a fixed privacy-policy text from a string resource; the screen reads no stored data.
 */
package app.Ui.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.R;

/**
 * What the app keeps, and where.
 */
public class PrivacypolicyActiviy extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        ((TextView) findViewById(R.id.privacyText)).setText(R.string.privacy_policy_text);
    }
}
