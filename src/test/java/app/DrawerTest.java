/*
 * Signs in and clicks entries in MainActivity's drawer. For each entry it checks the screen that
 * opens and what that screen shows, and for reset, log out and shut down it checks the state they
 * leave behind. open clicks an entry's view and returns the activity that starts next; text reads
 * a TextView on any of the screens. The account screen's balance must contain the balance shown on
 * the dial pad. The about screen must contain the website and support address held in
 * SettingsActivity's statics.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import app.Ui.ui.AboutActivity;
import app.Ui.ui.MainActivity;
import app.Ui.ui.PrivacypolicyActiviy;
import app.Ui.ui.StartActivity;
import app.Ui.ui.myaccount;
import app.Ui.ui.generic.SettingsActivity;
import app.Ui.utils.AppContext;
import app.service.Sipservice;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drawer's entries on the dial pad. */
public class DrawerTest extends AppTestBase {

    private MainActivity main;

    private Activity open(int entry) {
        main.findViewById(entry).performClick();
        return Host.next();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        main = (MainActivity) signIn(OPCODE, USER, PASSWORD);
        Activity account = open(R.id.navMenuMyaccount);
        assertTrue(account instanceof myaccount);
        assertTrue(text(account, R.id.accountUserName).contains(USER));
        assertTrue(text(account, R.id.accountBalance).contains(text(main, R.id.balanceTxt)));
        Activity about = open(R.id.navMenuAbout);
        assertTrue(about instanceof AboutActivity);
        assertTrue(text(about, R.id.aboutWebsite).contains(SettingsActivity.weburllink));
        // The support address is trimmed before the check, so surrounding spaces in the stored
        // value don't matter.
        assertTrue(text(about, R.id.aboutSupport).contains(SettingsActivity.supportmailid.trim()));
        assertTrue(open(R.id.navMenupolicy) instanceof PrivacypolicyActiviy);
    }

    @Test
    public void resetAsksForTheAccountAgain() {
        main = (MainActivity) signIn(OPCODE, USER, PASSWORD);
        assertTrue(open(R.id.navMenuReset) instanceof StartActivity);
        assertTrue(main.isFinishing());
        // The default passed to getBoolean is true, so the check fails when the key is missing and
        // passes only when reset stored false.
        assertFalse(app.getSharedPreferences(AppContext.WMS_USER_ACC_PREF, 0).getBoolean(AppContext.PREF_AUTO_LOGIN, true));
    }

    @Test
    public void logOutWithoutACallAsksToExit() {
        main = (MainActivity) signIn(OPCODE, USER, PASSWORD);
        // With no call in progress, log out asks the same exit question as the back key.
        main.findViewById(R.id.navMenuLogout).performClick();
        assertEquals("Do you want to Exit ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void shutDownStopsTheStackAndTheScreen() throws Exception {
        main = (MainActivity) signIn(OPCODE, USER, PASSWORD);
        main.onShutdown(null);
        Host.settle();
        assertTrue(main.isFinishing());
        assertEquals(Sipservice.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The broadcast count is taken after the shutdown; a fetch through the binder must add
        // nothing to it, which shows the stack no longer answers.
        int answers = shadowOf(app).getBroadcastIntents().size();
        service.mBinder.fetch(AppContext.SIP_IP, OPCODE);
        Host.settle();
        assertEquals(answers, shadowOf(app).getBroadcastIntents().size());
    }
}
