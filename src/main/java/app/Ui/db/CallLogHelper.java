/*
 * Keeps a local SQLite record of calls and serves it to the history and call screens. addCall
 * looks up a contact name once, at insert time, and stores the duration as "minutes:seconds" text.
 * getCallLogs groups the rows per number for the list, getCallDetails returns the rows of one
 * number, and deleteCalls removes every row of the chosen numbers. Times are stored as epoch
 * milliseconds and formatted only when read. The schema is at version 1 with an empty onUpgrade,
 * so installs keep the table that onCreate built.
 */
package app.Ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import app.Ui.ui.calllog.CallLogDetailPojo;
import app.Ui.ui.calllog.CallLogPojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own call log: one row per call, newest first.
 */
public class CallLogHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "calllog.db";
    /**
     * Every query splices this name into its SQL text; only the values are bound as arguments.
     */
    public static final String TABLE = "calllog";

    /**
     * Used only by contactName, to reach the contacts provider.
     */
    public final Context context;

    public CallLogHelper(Context context) {
        // Version 1 with the default cursor factory; the database is opened lazily by the first
        // get…Database call.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id breaks ties between rows with equal time in the newest-first
        // orderings; time holds epoch milliseconds.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT NOT NULL,"
                + " name TEXT, type TEXT, time INTEGER, spoken TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Logs a call made at callTime (milliseconds) that lasted durationSeconds.
     */
    public void addCall(String number, String type, long callTime, long durationSeconds) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        // The name is resolved now and stored, so a later change to the contact does not alter
        // rows already logged.
        values.put("name", contactName(number));
        values.put("type", type);
        values.put("time", callTime);
        // Seconds are not zero-padded: 125 seconds gives 125/60 = 2 and 125%60 = 5, so "2:5"; an
        // unanswered call (0) gives "0:0".
        values.put("spoken", (durationSeconds / 60) + ":" + (durationSeconds % 60));
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The number of the newest call, "" when the log is empty.
     */
    public String getFirstContact() {
        // try-with-resources closes the cursor even when reading throws.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT number FROM " + TABLE + " ORDER BY time DESC, id DESC LIMIT 1", null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    /**
     * One row per number, newest first, with its number of calls in noOfTimes.
     */
    public ArrayList<CallLogPojo> getCallLogs() {
        ArrayList<CallLogPojo> rows = new ArrayList<>();
        // In SQLite, when a grouped query has a single MAX, the bare columns come from the row
        // holding that maximum, so name, type and spoken belong to each number's newest call.
        // Example: A called at 100 and 300 and B at 200 gives A (last 300, count 2) and then B
        // (count 1).
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT number, name, type, MAX(time) AS last, spoken, COUNT(*) FROM " + TABLE
                        + " GROUP BY number ORDER BY last DESC", null)) {
            while (cursor.moveToNext()) {
                CallLogPojo row = new CallLogPojo();
                row.setContactNo(cursor.getString(0));
                row.setContactName(cursor.getString(1));
                row.setContactType(cursor.getString(2));
                row.setTime(formatTime(cursor.getLong(3)));
                row.setSpokenTime(cursor.getString(4));
                // The count is handed to the row as text.
                row.setNoOfTimes(String.valueOf(cursor.getInt(5)));
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The calls of one number, newest first.
     */
    public ArrayList<CallLogDetailPojo> getCallDetails(String number) {
        ArrayList<CallLogDetailPojo> rows = new ArrayList<>();
        // The number is bound as an argument rather than spliced into the SQL; an unknown number
        // yields an empty list.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT number, name, type, time, spoken FROM " + TABLE + " WHERE number = ? ORDER BY time DESC, id DESC",
                new String[]{number})) {
            while (cursor.moveToNext()) {
                CallLogDetailPojo row = new CallLogDetailPojo();
                row.setContactNo(cursor.getString(0));
                row.setContactName(cursor.getString(1));
                row.setContactType(cursor.getString(2));
                row.setTime(formatTime(cursor.getLong(3)));
                row.setSpokenTime(cursor.getString(4));
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Deletes every call of the given numbers.
     */
    public void deleteCalls(Collection<String> numbers) {
        // Each number is deleted with its own statement and no surrounding transaction; an empty
        // collection deletes nothing.
        SQLiteDatabase db = getWritableDatabase();
        for (String number : numbers) {
            db.delete(TABLE, "number = ?", new String[]{number});
        }
    }

    /**
     * The display name of the contact with this number, "Unknown" when there is none.
     */
    private String contactName(String number) {
        // The number is URI-encoded so characters such as '+' or '#' survive as one path segment
        // of the phone lookup.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // The query may return a null cursor, which try-with-resources tolerates; only the
            // first match is used.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // no contacts provider: the number stays unnamed
        }
        // Also reached when the lookup throws, for example with a SecurityException when contacts
        // permission is not granted.
        return "Unknown";
    }

    /**
     * Uses the device's default time zone; Locale.US keeps the digits ASCII whatever the device
     * language.
     */
    private static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }
}
