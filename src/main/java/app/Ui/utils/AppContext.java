/*
 * Holds constants and shared mutable state for the whole process: call-state codes, preference
 * keys, status and message strings, registration and server result codes, broadcast action names,
 * and URL and IP lists. Every member is static, so any class can read or reassign these values
 * without an instance. Non-final fields such as context, SIP_IP, libLoaded and the two lists are
 * shared between all callers, so a read sees whatever value was last written.
 */
package app.Ui.utils;

import android.content.Context;

import java.util.ArrayList;

public class AppContext {

	/**
	 * Null until some code assigns it, so any reader must run after that assignment.
	 */
	public static Context context;

	/**
	 * Call-state codes take the distinct values 1 to 6; they are not final, so a reassignment
	 * would break comparisons against values stored earlier.
	 */
	public static int CALLING = 1;
	public static int INCOMING = 2;
	public static int EARLY = 3;
	public static int CONNECTING = 4;
	public static int CONFIRMED = 5;
	public static int DISCONNECTED = 6;

	// Status
	public static final String STRING_REGISTERED = "Registered";
	public static final String STRING_REG_DEFAULT_STATUS = "Registering..";

	// Preferences
	public static String PREF_DISP_NAME = "user_disp_name_pref";
	/**
	 * These preference keys are not final, so reassigning one changes which stored entry later
	 * reads and writes use.
	 */
	public static String PREF_phNo = "phonenumber";
	public static String PREF_AUTO_LOGIN = "user_autologin";
	public static String PREF_ALREADY_LOGGED = "user_already_logged";
	public static String PREF_ECHO_CANCELLER = "echo_calceller";

	public static final String PREF_USER_NAME = "PREF_USER_NAME";
	public static final String PREF_USER_PASSWORD = "PREF_USER_PASSWORD";

	// SIP IP
	public static String SIP_IP = "127.0.0.1";

	// Registration result codes
	public static final int REGISTER_SUCCESS = 200;

	/**
	 * 403 and 408, like 200 above, match the standard SIP/HTTP Forbidden and Request Timeout
	 * status codes.
	 */
	public static final int FORBIDDEN_REG = 403;

	public static final int REQUEST_TIMEOUT_REG = 408;

	public static String USER_AGENT = "examplecall-A 1.0";

	public static int PTIME = 1;

	/**
	 * Starts false and only changes when other code sets it.
	 */
	public static boolean libLoaded = false;

	// SIGNAL TYPE
	public static int SIG_TYPE_INVITE = 3023;

	public static int SIG_TYPE_FETCH = 3025;

	// Message type

	public final static String WMS_USER_ACC_PREF = "user_acc_pref";
	public static String CHECK_INTERNET = "Please Check InterNet";
	public static String MSG_TIMEOUT = "Timeout !";
	public static String MSG_DIALER_UPDATE = "Update Dialer , New Version Available ! ";
	public static String DEACTIVE_OPCODE = "Your Opcode Deactivated!";

	// Signal Type

	public final static String SIG_TYPE = "Signal_type";

	// Balance
	public static String local_balance = "bal";

	/**
	 * The codes 520 to 526 must stay distinct from one another, including 525 and 526 below, so
	 * that each outcome can be told apart.
	 */
	public static final int DIALER_UPDATE = 523;
	public static final int LIMIT_EXCEEDS = 522;
	public static final int SERVER_RESET = 521;

	public static final int OPCODE_EXPIRED = 520;

	// ////////////////////REDIS/////////////////////
	public static final int REDIS_DBV_MISMATCH = 525;
	public static final int REDIS_OP_INACTIVE = 526;
	/**
	 * The value of each of these keys is the same as its constant name.
	 */
	public static final String WMS_PREF_HEADER = "WMS_PREF_HEADER";
	public static final String WMS_PREF_APP_SETTINGS = "WMS_PREF_APP_SETTINGS";
	public static final String WMS_PREF_FOOTER = "WMS_PREF_FOOTER";
	public static final String WMS_PREF_OUTBOUND_SET = "WMS_PREF_OUTBOUND_SET";
	public static final String WMS_PREF_BAL = "WMS_PREF_BAL";
	public static final String WMS_PREF_SIP = "WMS_PREF_SIP";
	public static final String WMS_PREF_DBV = "WMS_PREF_DBV";

	public static String mparam_Final = "001:nnrrsg:16";
	// ////////////////////REDIS/////////////////////

	public static String TEMP_NEWCODE = "na";
	public static boolean is_so_initiated = false;
	public static String REGISTER_FROM = "REG_WIFI";
	public static String CONNECTED_TO_WIFI = "wifi";
	public static String CONNECTED_TO_DATA = "mobileData";
	public static String[] appspotUrls = { "your-app-id-1", "your-app-id-2", "your-app-id-3",
			"your-app-id-4" };
	public static final String HOME_RECEIVER = "com.callpakistan.ua.homereceiver";
	public static final String INCALL_RECEIVER = "com.callpakistan.ua.incallreceiver";
	/**
	 * A single declaration defines three final strings; the last two are numeric strings.
	 */
	public static final String START_RECEIVER = "com.callpakistan.ua.startreceiver",
			ETHISLATDATA = "42402", ETHISLATDATAA = "4242";
	public static String fipStr = "{-92,77,-66,-83,-89,91,22,5,-93,-69,-70,117,0,37,43,27,29,68,33,-84,9,60,-125,112,109,117,48,-26,81,-118,-21,-15,93,-112,-87,-17,-58,37,-33,46,-57,-19,51,-101,118,115,54,-15,-3,86,-108,-39,-23,-125,-21,-86,64,3,4,-98,84,99,-111,-107}",
			appsStr = "{-115,107,51,-105,-2,-56,-18,-87,-93,123,-89,93,0,124,-67,20,58,-103,-117,36,-27,68,37,-15,7,-127,84,-30,11,-13,-124,-47,-41,-55,109,115,21,26,-9,-35,-104,63,-99,-110,-122,55,7,48,79,112,56,21,-38,-16,29,7,107,77,105,-120,120,49,-101,30,-9,-35,-108,85,-75,29,-117,120,51,113,77,-3,-74,83,-52,-34,-2,115,29,-23,-100,37,4,-11,-115,0,-123,-86,-40,18,118,117,-2,-52,45,-87,-98,23,106,127,33,82,-118,-23,39,-16,-107,-32,111,-27,51,40,-95,6,95,-75,19,29,-59,-59,-87,-104,82,22,88,-95,8,-119,-103,7,-105,102,37,-112,-40,32,78,93,-7,123}";

	/**
	 * Each entry ends in '=' so that a value can be appended directly.
	 */
	public static String[] parameter = { "bp=", "pin=", "uid=", "var=",
			"soapu=", "seepu=", "kannadi=", "soapu=" };
	/**
	 * Both lists start empty; ArrayList is not synchronized, so writers on different threads need
	 * outside coordination.
	 */
	public static ArrayList<String> list_urls = new ArrayList<String>();
	public static ArrayList<String> list_ips = new ArrayList<String>();

}
