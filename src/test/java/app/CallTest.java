/*
 * Drives a call from the dial pad through to the call log. The tests sign in, key digits, press
 * dial, and then inspect the CallLandingActivity that opens, the service's media, its foreground
 * notification and the log. Other tests press dial on an empty number to redial, press the in-call
 * speaker, mute and keypad controls, whose effects show in the AudioManager and in the stackLog
 * lines recorded by AppTestBase's logger, and use CallLogHelper on its own for grouping, spoken
 * time and deletion.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import app.Ui.db.CallLogHelper;
import app.Ui.ui.CallLandingActivity;
import app.Ui.ui.MainActivity;
import app.Ui.ui.calllog.CallLogPojo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A call from the dial pad, redial, the in-call controls and the call log. */
public class CallTest extends AppTestBase {

    private MainActivity main;

    /**
     * Signs in, presses each key in order through numberOnClick, then presses dial, and returns
     * the call screen that opens next.
     */
    private CallLandingActivity call(int... keys) {
        main = (MainActivity) signIn(OPCODE, USER, PASSWORD);
        for (int key : keys) {
            main.numberOnClick(main.findViewById(key));
        }
        main.findViewById(R.id.phone_dial).performClick();
        return (CallLandingActivity) Host.next();
    }

    private static String status(CallLandingActivity landing) {
        return ((TextView) landing.findViewById(R.id.callStatus)).getText().toString();
    }

    @Test
    public void aCallConnectsAndIsLoggedWhenHungUp() {
        CallLandingActivity landing = call(R.id.num_five, R.id.num_five, R.id.num_one);
        assertEquals("551", ((TextView) landing.findViewById(R.id.callingNumber)).getText().toString());
        assertEquals("Connected", status(landing));
        // While the call is connected the service holds a media relay; after hang-up the test
        // expects service.media to be null.
        assertTrue(service.media != null);
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals("Connected", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        landing.findViewById(R.id.hangUpButton).performClick();
        // Hang-up finishes asynchronously, so the host settles before the status is read.
        Host.settle();
        assertEquals("Call ended", status(landing));
        assertTrue(landing.isFinishing());
        assertEquals(null, service.media);
        // The finished call becomes the newest entry in the log.
        assertEquals("551", main.callLogHelper.getFirstContact());
    }

    @Test
    public void theCallKeyOnAnEmptyNumberRedialsTheNewestCall() {
        main = (MainActivity) signIn(OPCODE, USER, PASSWORD);
        main.callLogHelper.addCall("111", "Outgoing", 1000, 5);
        main.callLogHelper.addCall("222", "Outgoing", 2000, 5);
        // The dial field is empty, so the call key fills it with the newest logged number: "222",
        // logged at 2000, after "111" at 1000.
        main.findViewById(R.id.phone_dial).performClick();
        assertEquals("222", ((TextView) main.findViewById(R.id.dailedNumber)).getText().toString());
    }

    @Test
    public void theInCallControlsReachTheServiceAndTheStack() {
        CallLandingActivity landing = call(R.id.num_seven);
        landing.findViewById(R.id.speakerButton).performClick();
        landing.findViewById(R.id.muteButton).performClick();
        ArrayList<View> keys = new ArrayList<>();
        // The keypad key is found by its visible text "5", and the first match is clicked.
        landing.getWindow().getDecorView().findViewsWithText(keys, "5", View.FIND_VIEWS_WITH_TEXT);
        keys.get(0).performClick();
        Host.settle();
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        // The whole stack log is the failure message, so a missing mute or DTMF line shows what
        // was logged instead.
        assertTrue(stackLog.toString(), stackLog.stream().anyMatch(line -> line.matches("call-\\d+ muted")));
        assertTrue(stackLog.toString(), stackLog.stream().anyMatch(line -> line.startsWith("DTMF 5 sent")));
    }

    @Test
    public void theLogGroupsCallsByNumberAndDeletesMarkedNumbers() {
        CallLogHelper log = new CallLogHelper(app);
        // "111" is called twice: 65 s at time 1000 and 125 s at time 3000. Its grouped row comes
        // first because its newest call, at 3000, is later than "222"'s call at 2000.
        log.addCall("111", "Outgoing", 1000, 65);
        log.addCall("222", "Outgoing", 2000, 3);
        log.addCall("111", "Outgoing", 3000, 125);
        List<CallLogPojo> rows = log.getCallLogs();
        assertEquals(2, rows.size());
        assertEquals("111", rows.get(0).getContactNo());
        assertEquals("2", rows.get(0).getNoOfTimes());
        // 125 s is 2 min 5 s and shows as "2:5", with no zero padding. This is the newest call's
        // duration, not the 190 s sum, which would be 3:10.
        assertEquals("2:5", rows.get(0).getSpokenTime());
        // No contacts provider is set up here, so the name is "Unknown".
        assertEquals("Unknown", rows.get(0).getContactName());
        assertEquals(2, log.getCallDetails("111").size());
        // Deleting "111" removes both of its calls, so one grouped row is left and "222" becomes
        // the first contact.
        log.deleteCalls(List.of("111"));
        assertEquals(1, log.getCallLogs().size());
        assertEquals("222", log.getFirstContact());
    }
}
