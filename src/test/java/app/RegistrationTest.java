/*
 * Signs in, then checks the dial pad's status, balance and user fields, how it reacts to a
 * forbidden or timed-out registration, and the Helper and MainActivity routines underneath:
 * reading per-network settings, requesting permissions and validating balance text. A registration
 * answer is injected by broadcasting it to the home receiver with a "REG" origin. Host.settle is
 * called before any assertion runs.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import app.Ui.ui.MainActivity;
import app.Ui.ui.StartActivity;
import app.Ui.utils.AppContext;
import app.Ui.utils.Helper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Registration and balance on the dial pad, and the helpers they rest on. */
public class RegistrationTest extends AppTestBase {

    /**
     * Operator settings with one object per network; the wifi ips is a plain string while the
     * mobileData ips is a nested object, so seperatOut has to return either form as text.
     */
    private static final String OUT = "{\"wifi\":{\"ips\":\"127.0.0.1:5060\",\"wmp\":\"udp:001:a:16:251\"},"
            + "\"mobileData\":{\"ips\":{\"m\":\"f\",\"ip\":[\"127.0.0.2:5060\"]},\"dmp\":\"ssl:001:nnarsg:16:251\"}}";

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The package is set so the broadcast goes only to this app, and the caller asserts only after
     * Host.settle returns.
     */
    private static void homeAnswer(MainActivity main, int statusCode, String data) {
        main.sendBroadcast(new Intent(AppContext.HOME_RECEIVER).setPackage(main.getPackageName())
                .putExtra("statusCode", statusCode).putExtra("data", data).putExtra("from", "REG"));
        Host.settle();
    }

    @Test
    public void registersAndShowsTheBalance() {
        MainActivity main = (MainActivity) signIn(OPCODE, USER, PASSWORD);
        assertEquals("Registered", text(main, R.id.statusTxt));
        // The balance is shown with a dollar prefix and four decimals, and the same text appears
        // in the navigation menu.
        assertEquals("$ 12.3457", text(main, R.id.balanceTxt));
        assertEquals("$ 12.3457", text(main, R.id.navMenuBalanceTxt));
        assertEquals(USER, text(main, R.id.phonenumber_navigation));
    }

    @Test
    public void aForbiddenRegistrationShowsTheServicesText() {
        MainActivity main = (MainActivity) signIn(OPCODE, USER, "wrong");
        assertEquals("Invalid Password", text(main, R.id.statusTxt));
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTimeoutSendsTheUserBackToSignIn() {
        MainActivity main = (MainActivity) signIn(OPCODE, USER, PASSWORD);
        // A registration timeout finishes the dial pad and opens the start screen.
        homeAnswer(main, AppContext.REQUEST_TIMEOUT_REG, "Timeout");
        assertTrue(main.isFinishing());
        assertTrue(Host.next() instanceof StartActivity);
        // The default of true means this passes only if auto-login was explicitly stored as false,
        // not merely left unset.
        assertFalse(app.getSharedPreferences(AppContext.WMS_USER_ACC_PREF, 0).getBoolean(AppContext.PREF_AUTO_LOGIN, true));
    }

    @Test
    public void settingsAreReadForEachNetwork() {
        assertEquals("127.0.0.1:5060", Helper.seperatOut(OUT, AppContext.CONNECTED_TO_WIFI, "ips"));
        assertEquals("{\"m\":\"f\",\"ip\":[\"127.0.0.2:5060\"]}", Helper.seperatOut(OUT, AppContext.CONNECTED_TO_DATA, "ips"));
        assertTrue(Helper.seperatSet(OUT, AppContext.CONNECTED_TO_DATA).contains("\"dmp\":\"ssl:001:nnarsg:16:251\""));
        assertTrue(Helper.seperatSet(OUT, AppContext.CONNECTED_TO_WIFI).contains("\"wmp\""));
        // Input that is not JSON is returned whole by seperatOut, while seperatSet gives an empty
        // string for it.
        assertEquals("127.0.0.1:5060", Helper.seperatOut("127.0.0.1:5060", AppContext.CONNECTED_TO_WIFI, "ips"));
        assertEquals("", Helper.seperatSet("127.0.0.1:5060", AppContext.CONNECTED_TO_WIFI));
    }

    @Test
    public void permissionsAreRequestedUntilGranted() {
        MainActivity main = (MainActivity) signIn(OPCODE, USER, PASSWORD);
        // While any permission is missing the call returns false and asks for three permissions at
        // once under request code 106; once all three are granted it returns true.
        assertFalse(Helper.checkAndRequestPermissions(app, main));
        assertEquals(106, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        assertTrue(Helper.checkAndRequestPermissions(app, main));
    }

    @Test
    public void errorAnswersAreNoBalance() {
        MainActivity main = (MainActivity) signIn(OPCODE, USER, PASSWORD);
        // Error text, an HTML page and the word null all give an empty balance instead of a
        // number.
        assertEquals("", main.validateBalance("Error: not registered"));
        assertEquals("", main.validateBalance("<html>502</html>"));
        assertEquals("", main.validateBalance("null"));
        // The words and currency are dropped and 2.00005 rounds to 2.0001, so the fifth decimal
        // carries into the fourth.
        assertEquals("$ 2.0001", main.validateBalance("Balance: 2.00005 USD"));
    }
}
