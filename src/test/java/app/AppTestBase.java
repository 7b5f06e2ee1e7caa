package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import app.Ui.ui.Fragment.CallHistoryFragment;
import app.Ui.ui.StartActivity;
import app.Ui.ui.generic.SettingsActivity;
import app.service.Sipservice;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test in a fresh app with a fresh Sipservice. Sipservice's statics outlive a test,
 * as they outlive an activity in the app, so they start over here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String USER = "1001", PASSWORD = "demo123", OPCODE = "3114560";

    public Application app;
    public Sipservice service;
    public List<String> stackLog = new ArrayList<>();
    public StartActivity start;

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        Sipservice.serviceStarted = false;
        Sipservice.callback = null;
        Sipservice.registering = false;
        Sipservice.logger = new RecordingLogger(stackLog);
        SettingsActivity.mainISipService = null;
        SettingsActivity.callingNumber = "";
        SettingsActivity.OPCODE_WITH_PREFIX = OPCODE;
        CallHistoryFragment.deletingLogs.clear();
        service = Host.createService();
        Host.settle();
    }

    @After
    public void stopStack() throws Exception {
        service.mBinder.hangUp();
        service.mBinder.shutdown();
        Host.settle();
    }

    /** Opens the sign-in screen as SplashScreen does. */
    public StartActivity startScreen() {
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.settle();
        return start;
    }

    /** Signs in through the sign-in form and returns the screen that the app opens next. */
    public Activity signIn(String opcode, String user, String password) {
        startScreen();
        ((EditText) start.findViewById(R.id.opcode)).setText(opcode);
        ((EditText) start.findViewById(R.id.userName)).setText(user);
        ((EditText) start.findViewById(R.id.password)).setText(password);
        start.findViewById(R.id.signIn).performClick();
        return Host.next();
    }

    /** Intents broadcast with the given action since the test began. */
    public List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** A contacts provider that answers every query with the cursor that the test makes. */
    public static class ContactsProvider extends ContentProvider {
        private final Supplier<Cursor> answer;

        public ContactsProvider(Supplier<Cursor> answer) {
            this.answer = answer;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return answer.get();
        }
    }
}
