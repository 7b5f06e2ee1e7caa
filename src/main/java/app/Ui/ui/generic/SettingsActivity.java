/*
 * Mostly a store of static values shared across the app, such as the number to call, volume boost
 * factors, flags and string constants. The activity itself only calls the superclass in onCreate.
 * ClickActions writes callingNumber and fromContacts here, and other screens read them through
 * these public static fields, so every value lives for the whole process and not for one instance.
 */
package app.Ui.ui.generic;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

import app.Ui.ui.Fragment.CallHistoryFragment;

import com.callpakistan.dialer.SipAidlInterface;

public class SettingsActivity extends Activity {
    public static final String weburllink = "http://www.dialer.example/";
    public static final String supportmailid = "support@dialer.example ";
public static String UserAgent="dialer-a";
    public static String ACTIONBAR_COLOR="actionbar_color";
    public static String MENU_COLOR="menu_color";
    public static String DIALPAD_COLOR="dialpad_color";
    public static String CALL_BUTTON_COLOR="callbutton_color";
    public static String SPK_VOLUME="spk_volume";
    public static String MIC_VOLUME="mic_volume";
    public static boolean enableLogger=true;
    public static AudioManager am;
    public static int volumControlStream = 0;
    public static SipAidlInterface mainISipService;
    /**
     * Starts as the empty string and not null, so the emptiness check in ClickActions.landCall can
     * run before any number is chosen.
     */
    public static String callingNumber="";
    /**
     * Both boost factors start at 1.0.
     */
    public static double volume_boost = 1.0;
    public static double spk_volume_boost = 1.0;
    public static String Enable_mic_Vol_Booster="ena_vol_booster";
    public static String Enable_spk_Vol_Booster="ena_spk_booster";
    public static boolean enable_mic_vol_boost,enable_spk_vol_boost;
    public static CallHistoryFragment callogFragment;
    public static String OTP_PREFIX ="";
    public static String OPCODE_VALUE="op_val_";
    public static String OPCODE_WITH_PREFIX="3114560";
    public static boolean callLandingScreen;
    public static int loginusing;
    public static String registrationErrorReason = "";
    public static boolean registrationError;
    /**
     * Set to true by both selectedPhoneNo overloads in ClickActions when a number is taken from
     * contacts.
     */
    public static boolean fromContacts;

    /**
     * The three PAGES values are declared in the order dialpad, call history, contacts, which
     * fixes their ordinals at 0 to 2.
     */
    public enum PAGES {
        DIALPAD,
        CALLHISTORY,
        CONTACTS
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


    }


}
