/*
 * Opens MainActivity straight from Robolectric, without signing in, and checks the dial pad's own
 * behaviour. That covers editing at the caret, the length cap, the exit and restart dialogs, the
 * answers to denied permissions, and picking a contact's number. The helpers share the activity in
 * main: number() reads its dailedNumber field, press routes key views through numberOnClick, and
 * clickYes presses the newest dialog's positive button and lets the host settle, so work that the
 * button starts finishes before the assertions.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;

import app.Ui.ui.MainActivity;
import app.Ui.ui.SplashScreen;
import app.Ui.ui.generic.PhoneNumberText;
import app.Ui.ui.generic.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The dial pad's keys, and the dial pad's dialogs, pickers and permission answers. */
public class DialPadTest extends AppTestBase {

    private MainActivity main;

    private MainActivity open() {
        // setup() runs the activity through create, start and resume; settling afterwards lets
        // work started during startup finish.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        return main;
    }

    private PhoneNumberText number() {
        return main.findViewById(R.id.dailedNumber);
    }

    private void press(int... keys) {
        for (int key : keys) {
            main.numberOnClick(main.findViewById(key));
        }
    }

    private static void clickYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    @Test
    public void keysInsertAtTheCaretAndDeleteRemovesBeforeIt() {
        open();
        // Without a sign-in, the status right after opening reads "Registering..".
        assertEquals("Registering..", main.<android.widget.TextView>findViewById(R.id.statusTxt).getText().toString());
        press(R.id.num_one, R.id.num_two, R.id.num_three);
        // Trace: "123" with the caret after "1". Pressing 9 gives "1923" with the caret at 2, and
        // pressing * gives "19*23" with the caret at 3.
        number().setSelection(1);
        press(R.id.num_nine, R.id.num_star);
        assertEquals("19*23", number().getText().toString());
        assertEquals(3, number().getSelectionStart());
        // Delete removes the character before the caret: "*" goes, leaving "1923" with the caret
        // at 2.
        main.findViewById(R.id.backDelete).performClick();
        assertEquals("1923", number().getText().toString());
        assertEquals(2, number().getSelectionStart());
        // When a range is selected, delete removes the whole selection: here "92", leaving "13".
        number().setSelection(1, 3);
        main.findViewById(R.id.backDelete).performClick();
        assertEquals("13", number().getText().toString());
        // A long press on delete clears the whole number.
        main.findViewById(R.id.backDelete).performLongClick();
        assertEquals("", number().getText().toString());
    }

    @Test
    public void theNumberStopsGrowingAtSeventeenKeys() {
        open();
        // Twenty presses of zero; the field keeps 17 characters and ignores the last three.
        for (int i = 0; i < 20; i++) {
            press(R.id.num_zero);
        }
        assertEquals(17, number().getText().length());
    }

    @Test
    public void backAsksToExitAndYesUnregistersAndEnds() {
        open().onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Exit ?", shadowOf(dialog).getMessage().toString());
        clickYes();
        assertTrue(main.isFinishing());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backAsksToExitWhileTheServiceIsGone() {
        // The service connection is told that the service is gone, so exiting has to work without
        // a bound service.
        open().sipServiceConnection.onServiceDisconnected(null);
        main.onBackPressed();
        clickYes();
        assertTrue(main.isFinishing());
    }

    @Test
    public void restartSchedulesTheSplashScreen() {
        open();
        // onappexitClick is static and takes the dialog's message.
        MainActivity.onappexitClick("Restart to apply");
        clickYes();
        AlarmManager alarms = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        // The restart is an alarm whose pending intent starts SplashScreen. The shadow of the
        // PendingIntent exposes the intent it wraps.
        Intent scheduled = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), scheduled.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deniedPermissionsAreExplainedOrSentToSettings() {
        open();
        String[] asked = {Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Request code 106 with READ_CONTACTS denied. While no rationale is due, the user only
        // gets a toast pointing to the settings.
        main.onRequestPermissionsResult(106, asked, denied);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        // Once a rationale is due for the contacts permission, the same result shows an explaining
        // dialog instead. Its Yes asks again with the same request code, 106.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        main.onRequestPermissionsResult(106, asked, denied);
        clickYes();
        assertEquals(106, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aPickedContactsNumberGoesIntoTheDialPad() {
        MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER});
        contact.addRow(new Object[]{"7", "1", "+1 (555) 010-2"});
        // Every query gets the same one-row cursor, rewound to before its first row, so each
        // reader starts from row 0.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContactsProvider(() -> {
            contact.moveToPosition(-1);
            return contact;
        }));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        open().onContactClick(null);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result carries a data URI ending in the contact's id, 7, which the stub answers
        // with "+1 (555) 010-2".
        shadowOf(main).receiveResult(pick, MainActivity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")));
        // The number reaches the dial pad with the plus sign, spaces, parentheses and dash
        // removed.
        assertEquals("15550102", number().getText().toString());

        contact.moveToFirst();
        // The cursor is moved to its first row before onContactSelected is called directly. That
        // call shows a chooser, and choosing item 0 stores the number unchanged, symbols included.
        main.onContactSelected(contact);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(choose);
        shadowOf(choose).clickOnItem(0);
        assertEquals("+1 (555) 010-2", SettingsActivity.callingNumber);
    }
}
