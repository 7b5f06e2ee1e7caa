/*
 * Signs in through the start screen and checks what lands in the account preferences: user,
 * password, auto-login, SIP address, outbound, balance and header settings. It also checks the
 * cases that stop before the dial pad, namely an empty field and an unknown opcode. Automatic
 * sign-in is driven from preferences written before the start screen opens. Finally, it checks
 * that UserProfile's text shows the user but hides the password.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TextView;

import app.Ui.ui.MainActivity;
import app.Ui.ui.StartActivity;
import app.Ui.ui.generic.UserProfile;
import app.Ui.ui.generic.SettingsActivity;
import app.Ui.utils.AppContext;

import org.json.JSONObject;
import org.junit.Test;

/** Sign-in with the operator's settings, and automatic sign-in. */
public class SignInTest extends AppTestBase {

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE, the same store the app reads.
        return app.getSharedPreferences(AppContext.WMS_USER_ACC_PREF, 0);
    }

    private String message() {
        return ((TextView) start.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void signingInStoresTheSettingsAndOpensTheDialPad() throws Exception {
        assertTrue(signIn(OPCODE, USER, PASSWORD) instanceof MainActivity);
        // The typed credentials are stored together with the auto-login flag so the next launch
        // can skip the form.
        assertEquals(USER, prefs().getString(AppContext.PREF_USER_NAME, ""));
        assertEquals(PASSWORD, prefs().getString(AppContext.PREF_USER_PASSWORD, ""));
        assertTrue(prefs().getBoolean(AppContext.PREF_AUTO_LOGIN, false));
        // The SIP address is stored without its port.
        assertEquals("127.0.0.1", prefs().getString(AppContext.WMS_PREF_SIP, ""));
        // The outbound and balance settings are stored as JSON text, so they are parsed here to
        // check their sections.
        assertTrue(new JSONObject(prefs().getString(AppContext.WMS_PREF_OUTBOUND_SET, "")).has(AppContext.CONNECTED_TO_DATA));
        assertTrue(new JSONObject(prefs().getString(AppContext.WMS_PREF_BAL, "")).has("swu"));
        assertEquals("Dialer", prefs().getString(AppContext.WMS_PREF_HEADER, ""));
        assertEquals("0", prefs().getString(AppContext.WMS_PREF_DBV, ""));
    }

    @Test
    public void anEmptyFieldGoesNoFurther() {
        // Nothing is typed before sign-in, so every field is empty.
        startScreen().signIn();
        Host.settle();
        assertEquals(start.getString(R.string.fill_all_fields), message());
        // A null next activity means the start screen opened nothing.
        assertNull(Host.next());
    }

    @Test
    public void anUnknownOpcodeStays() {
        // signIn gives null when no dial pad opens, and the failed lookup leaves the SIP address
        // unstored.
        assertNull(signIn("999", USER, PASSWORD));
        assertEquals(start.getString(R.string.opcode_not_found), message());
        assertEquals("", prefs().getString(AppContext.WMS_PREF_SIP, ""));
    }

    @Test
    public void automaticSignInGoesStraightToTheDialPad() {
        // commit writes synchronously, so the values are in place before the start screen reads
        // them on creation.
        prefs().edit().putBoolean(AppContext.PREF_AUTO_LOGIN, true).putString(StartActivity.PREF_OPCODE, "42").commit();
        assertTrue(startScreen().isFinishing());
        // The stored opcode reaches SettingsActivity unchanged, and the start screen finishes
        // itself in favour of the dial pad.
        assertEquals("42", SettingsActivity.OPCODE_WITH_PREFIX);
        assertTrue(Host.next() instanceof MainActivity);
    }

    @Test
    public void anAccountsTextKeepsItsPasswordHidden() {
        UserProfile profile = new UserProfile();
        profile.setUserName(USER);
        profile.setPassword(PASSWORD);
        // The user name is in the text, the password is not.
        assertTrue(profile.toString().contains(USER));
        assertFalse(profile.toString().contains(PASSWORD));
    }
}
