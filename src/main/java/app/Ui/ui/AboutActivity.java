/*
 * Shows a fixed about screen: the app name, plus the website and the trimmed support address from
 * SettingsActivity's static fields, each formatted into a string resource.
 */
package app.Ui.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.R;
import app.Ui.ui.generic.SettingsActivity;

/**
 * The app's name, website and support address.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.aboutAppName)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.aboutWebsite)).setText(getString(R.string.about_website, SettingsActivity.weburllink));
        ((TextView) findViewById(R.id.aboutSupport)).setText(getString(R.string.about_support, SettingsActivity.supportmailid.trim()));
    }
}
