/*
 * Checks the call-history screen that the dial pad opens after a sign-in. Each test seeds three
 * outgoing calls through MainActivity's callLogHelper, opens the history and drives its list rows.
 * The two "222" calls share a row, so the list has two rows: row 0 is "222" and row 1 is "111".
 * The tests cover picking a number back into the dial pad, marking numbers in the static
 * deletingLogs set and deleting them, calling back from a row, the long-press list of one number's
 * calls, contact photos from a stub provider, and the time text of rows built without a spoken
 * time.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.Ui.ui.CallLandingActivity;
import app.Ui.ui.Fragment.CallHistoryFragment;
import app.Ui.ui.MainActivity;
import app.Ui.ui.calllog.CallLogDetailPojo;
import app.Ui.ui.calllog.CallLogDetailsAdapter;
import app.Ui.ui.calllog.CallLogPojo;
import app.Ui.ui.calllog.ChildCallLogAdapter;
import app.Ui.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/** The call history: picking, marking and deleting, calling back, one number's calls. */
public class CallHistoryTest extends AppTestBase {

    private MainActivity main;

    /**
     * Signs in, then logs "111" once and "222" twice, at times 1000, 2000 and 3000. The second
     * "222" call shows that calls to one number are grouped into one row. The contacts, audio and
     * phone-state permissions are granted before the history opens, so the screen starts with all
     * three granted.
     */
    private CallHistoryFragment history() {
        main = (MainActivity) signIn(OPCODE, USER, PASSWORD);
        main.callLogHelper.addCall("111", "Outgoing", 1000, 5);
        main.callLogHelper.addCall("222", "Outgoing", 2000, 5);
        main.callLogHelper.addCall("222", "Outgoing", 3000, 7);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        main.onCallHistoryClick(null);
        return (CallHistoryFragment) Host.next();
    }

    /**
     * Robolectric does not lay out a ListView's rows by itself; populateItems builds them so that
     * getChildAt and getChildCount see real rows. Callers run it again after the data changes.
     */
    private static ListView list(CallHistoryFragment history) {
        ListView list = history.findViewById(R.id.callLogList);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void aPickedNumberGoesIntoTheDialPad() {
        CallHistoryFragment history = history();
        ListView list = list(history);
        assertEquals(2, list.getChildCount());
        // Row 1 is the "111" row; clicking it finishes the history with a result.
        shadowOf(list).performItemClick(1);
        assertTrue(history.isFinishing());
        // Robolectric does not pass a finished activity's result back on its own, so the test
        // hands the history's result code and intent to main, keyed by the request that main
        // started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        assertEquals("111", ((TextView) main.findViewById(R.id.dailedNumber)).getText().toString());
    }

    @Test
    public void markedNumbersAreDeleted() {
        CallHistoryFragment history = history();
        // Tapping row 0's caller image marks that row's number, "222", for deletion rather than
        // opening anything.
        list(history).getChildAt(0).findViewById(R.id.caller_image).performClick();
        assertTrue(CallHistoryFragment.deletingLogs.contains("222"));
        history.findViewById(R.id.deleteLogs).performClick();
        // The delete button removes every marked number from the log and then empties the shared
        // set.
        assertTrue(CallHistoryFragment.deletingLogs.isEmpty());
        // The list is populated again because the rows changed after the delete.
        assertEquals(1, list(history).getCount());
        assertEquals("111", history.callLogs.get(0).getContactNo());
    }

    @Test
    public void theCallIconCallsTheNumberBack() {
        CallHistoryFragment history = history();
        // Row 1's call icon starts the call screen with that row's number.
        list(history).getChildAt(1).findViewById(R.id.calling_image).performClick();
        CallLandingActivity landing = (CallLandingActivity) Host.next();
        assertEquals("111", landing.number);
    }

    @Test
    public void aLongPressShowsTheNumbersCalls() {
        CallHistoryFragment history = history();
        ListView list = list(history);
        // The long-click listener is called directly on row 0. The dialog takes the row's number
        // as its title and lists both of that number's calls, so its count is 2, not 1.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("222", shadowOf(details).getTitle().toString());
        assertTrue(details.getListView().getAdapter() instanceof CallLogDetailsAdapter);
        assertEquals(2, details.getListView().getAdapter().getCount());
    }

    @Test
    public void aContactsRowShowsItsPhotoAndKeepsItsMark() {
        List<MatrixCursor> lookups = new ArrayList<>();
        // Every contacts query gets a fresh cursor naming Ann with a photo URI. Each cursor is
        // kept so the test can check afterwards that the screen closed all of them.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContactsProvider(() -> {
            MatrixCursor lookup = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup.PHOTO_URI});  // every number is Ann's, with a photo
            lookup.addRow(new Object[]{"Ann", "content://media/external/images/media/1"});
            lookups.add(lookup);
            return lookup;
        }));
        CallHistoryFragment history = history();
        ListView list = list(history);
        ImageView photo = list.getChildAt(0).findViewById(R.id.caller_image);
        // A letter tile drawn for "Ann" has a different width from the bitmap in the row, so the
        // row shows a loaded photo rather than a letter.
        assertNotEquals(Helper.getContactLetter(app, "Ann").getWidth(),
                ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        for (MatrixCursor lookup : lookups) {
            assertTrue(lookup.isClosed());
        }
        photo.performClick();
        // A null convertView makes the adapter build row 0 anew. The gray background must
        // therefore come from the mark that the click stored, not from the clicked view.
        View again = list.getAdapter().getView(0, null, list);
        assertEquals(Color.GRAY, ((ColorDrawable) again.getBackground()).getColor());
    }

    @Test
    public void aCallWithoutASpokenTimeShowsNoTime() {
        CallLogPojo call = new CallLogPojo();
        call.setContactNo("111");
        call.setTime("2026-12-17 10:00");
        CallLogDetailPojo detail = new CallLogDetailPojo();
        detail.setContactNo("111");
        detail.setTime("2026-12-17 10:00");
        // Each adapter gets a one-item list with no spoken time set. Its row's time text must
        // start with "0:0" and a tab, so a missing duration shows as zero minutes and zero
        // seconds.
        View row = new ChildCallLogAdapter(app, new ArrayList<>(List.of(call))).getView(0, null, null);
        assertTrue(((TextView) row.findViewById(R.id.callTime)).getText().toString().startsWith("0:0\t"));
        row = new CallLogDetailsAdapter(app, new ArrayList<>(List.of(detail))).getView(0, null, null);
        assertTrue(((TextView) row.findViewById(R.id.callTime)).getText().toString().startsWith("0:0\t"));
    }
}
