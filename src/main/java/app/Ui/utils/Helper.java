package app.Ui.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.logger.Logger;
import app.logger.SimpleLoggerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network, settings, permission and status helpers shared by the dial pad and the SIP service.
 */
public class Helper {

    public static Logger logger = new SimpleLoggerImpl(Helper.class);

    /**
     * An IPv4 address with an optional ":port", such as "127.0.0.1:5060".
     */
    public static final Pattern validateIp = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(:\\d{1,5})?$");

    public static boolean isJSONValid(String text) {
        if (text == null) {
            return false;
        }
        try {
            new JSONObject(text);
        } catch (JSONException e) {
            try {
                new JSONArray(text);
            } catch (JSONException e2) {
                return false;
            }
        }
        return true;
    }

    /**
     * AppContext.CONNECTED_TO_WIFI or AppContext.CONNECTED_TO_DATA for the active network,
     * "noNetwork" when none is connected.
     */
    public static String checkNetworkStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return AppContext.CONNECTED_TO_WIFI;
            }
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return AppContext.CONNECTED_TO_DATA;
            }
        }
        return "noNetwork";
    }

    /**
     * The SIM operator's MCC and MNC, such as "42402"; "" without a SIM.
     */
    public static String simOperatorNo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager == null ? null : telephonyManager.getSimOperator();
        return operator == null ? "" : operator;
    }

    /**
     * The member `key` of the network's settings in the outbound JSON, as text. A plain address is
     * returned as it is.
     */
    public static String seperatOut(String outbound, String network, String key) {
        if (!isJSONValid(outbound)) {
            return outbound;
        }
        try {
            return new JSONObject(outbound).getJSONObject(network).get(key).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The network's settings in the outbound JSON, as text; "" for a plain address.
     */
    public static String seperatSet(String outbound, String network) {
        try {
            return new JSONObject(outbound).getJSONObject(network).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void errorStatus(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * True when the contacts, microphone and phone state permissions are all granted; otherwise
     * requests the missing ones with request code 106 and returns false.
     */
    public static boolean checkAndRequestPermissions(Context context, Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : Arrays.asList(Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 106);
        return false;
    }

    /**
     * Logs the installed apps that may record audio, run when the microphone is busy.
     */
    public static void iterateInstalledApps() {
        PackageManager packageManager = AppContext.context.getPackageManager();
        for (PackageInfo info : packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO)) {
                logger.i("Records audio: " + info.packageName);
            }
        }
    }

    /**
     * The name's first letter, upper case, on a plain coloured circle.
     */
    public static Bitmap getContactLetter(Context context, String name) {
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        String letter = name.trim().isEmpty() ? "?" : name.trim().substring(0, 1).toUpperCase();
        canvas.drawText(letter, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
