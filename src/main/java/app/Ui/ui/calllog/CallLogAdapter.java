/*
 * Builds each row of the call history list from a list of CallLogPojo entries. Each row shows the
 * name with its repeat count beside the spoken time, the number beside the call time, and a
 * contact photo or letter image. Tapping the call icon hands the row's number to the listener
 * given at construction. Tapping the caller image adds the number to, or removes it from, the
 * static CallHistoryFragment.deletingLogs collection, which is shared with that fragment, and
 * grays or clears the row. Rows are inflated fresh on every getView call, so a row's highlight is
 * rebuilt only from deletingLogs, and openDisplayPhoto runs a contacts query each time a named row
 * is drawn.
 */
package app.Ui.ui.calllog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;
import app.Ui.ui.Fragment.CallHistoryFragment;
import app.Ui.ui.interfaces.OnContactsInteractionListener;
import app.Ui.utils.Helper;

import java.util.ArrayList;

/**
 * The same list object is passed to ArrayAdapter and kept in callLogs, so the row count and the
 * rows shown follow that one list. Its elements must be CallLogPojo, or the read in getView fails
 * with a ClassCastException.
 */
public class CallLogAdapter extends ArrayAdapter<String> {
    public final Context context;
    public ArrayList<CallLogPojo> callLogs;
    public OnContactsInteractionListener mOnContactSelectedListener;

    /**
     * The raw ArrayList lets one list satisfy both ArrayAdapter<String> and the typed callLogs
     * field.
     */
    public CallLogAdapter(Context context, ArrayList calllog, OnContactsInteractionListener mOnContactSelectedListener) {
        super(context, R.layout.activity_callloglist, calllog);
        this.mOnContactSelectedListener = mOnContactSelectedListener;
        this.context = context;
        this.callLogs = calllog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated each time, so no background colour or
        // click listener from another position can carry over into this row.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.activity_callloglist,
                parent, false);
        TextView txtCallerName = rowView.findViewById(R.id.name);
        TextView txtCallerNo = rowView.findViewById(R.id.number);
        ImageView caller_image = rowView.findViewById(R.id.caller_image);
        ImageView calling_image = rowView.findViewById(R.id.calling_image);

        final CallLogPojo callLog = callLogs.get(position);
        // A row marked for deletion keeps its highlight when it is drawn again.
        if (CallHistoryFragment.deletingLogs.contains(callLog.getContactNo()))
            ((View) caller_image.getParent()).setBackgroundColor(Color.GRAY);
        // The count is appended only when noOfTimes is not the string "1". For example, name "Ann"
        // with noOfTimes "3" becomes "Ann(3)", while "1" leaves "Ann". noOfTimes must be non-null,
        // because equals is called on it.
        String name = "";
        if (!callLog.getNoOfTimes().equals("1")){
            name = callLog.getContactName() + "(" + callLog.getNoOfTimes() + ")";
        }
        else
           name=callLog.getContactName();


        String spoken_time = callLog.getSpokenTime();
        // A missing spoken time is shown as "0:0". The three spans cover only this string:
        // opposite alignment, 70% size and dark gray. After concatenation the name keeps its plain
        // style.
        if (spoken_time == null) spoken_time = "0:0";
        Spannable centeredText = new SpannableString(spoken_time);
        centeredText.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                0, centeredText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        centeredText.setSpan(new RelativeSizeSpan(0.7f), 0, centeredText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        centeredText.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, centeredText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // TextUtils.concat keeps the spans of the Spannable part, and the tab separates the name
        // from the time.
        CharSequence final_text_name = TextUtils.concat(name, "\t", centeredText);

        txtCallerName.setText(final_text_name);

        // The call time gets the same three spans and is joined after the number.
        Spannable centeredText_No = new SpannableString(callLog.getTime());
        centeredText_No.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                0, centeredText_No.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        centeredText_No.setSpan(new RelativeSizeSpan(0.7f), 0, centeredText_No.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        centeredText_No.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, centeredText_No.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        CharSequence final_text_No = TextUtils.concat(callLog.getContactNo(), "\t", centeredText_No);

        txtCallerNo.setText(final_text_No);


        // Only the exact name "Unknown" skips the photo lookup, and such a row keeps the image
        // from the layout.
        if (!callLog.getContactName().equals("Unknown")) {
            openDisplayPhoto(caller_image, callLog.getContactNo(), callLog.getContactName());
        }

        // The listener captures this row's final callLog, so each icon reports its own number even
        // though the rows are created separately.
        calling_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContactSelectedListener(CallLogAdapter.this).onHistoryContactSelected(callLog.getContactNo());

            }
        });

        // Toggles the entry in the list of logs marked for deletion
        caller_image.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The parent of the caller image is the same view that is grayed when the
                        // row is drawn, so the toggle and the redraw colour the same area.
                        ViewGroup mainView = (ViewGroup) v.getParent();
                        if (CallHistoryFragment.deletingLogs.contains(callLog.getContactNo())){
                            CallHistoryFragment.deletingLogs.remove(callLog.getContactNo());
                            mainView.setBackgroundColor(Color.TRANSPARENT);

                        }else {
                            CallHistoryFragment.deletingLogs.add(callLog.getContactNo());
                            mainView.setBackgroundColor(Color.GRAY);
                        }
                    }
                });

        return rowView;
    }

    /**
     * Static accessor used by the click listener to reach the adapter's listener field.
     */
    public static OnContactsInteractionListener getContactSelectedListener(CallLogAdapter callLogAdapter){
        return callLogAdapter.mOnContactSelectedListener;
    }

    /**
     * Looks the number up through PhoneLookup and, if the first match has a photo URI, loads it as
     * a bitmap into the image. If no photo is loaded, the letter image from Helper is used
     * instead.
     */
    public void openDisplayPhoto(ImageView caller_image, String number, String name) {
        Bitmap photo = null;

        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = resolver.query(uri, new String[]{ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);

        // Only the first matching contact is used. With no match, photo stays null and the letter
        // fallback applies.
        if (cursor.moveToFirst()) {
            String Uriimage = cursor.getString((cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI)));
            if (Uriimage != null) {
                try {
                    if (!Uriimage.equals("")) {
                        Uri photo_uri = Uri.parse(Uriimage);
                        photo = MediaStore.Images.Media.getBitmap(resolver, photo_uri);
                        caller_image.setImageBitmap(photo);
                    }
                } catch (Exception e) {
                    // photo could not be loaded; the image is left unchanged
                }
            }
        }
        // The cursor is closed on every path, because the exception from the bitmap load is caught
        // inside.
        cursor.close();
        // Without a loaded photo, any name other than "unknown" (in any case) shows its letter
        // image.
        if (photo == null && !name.equalsIgnoreCase("UnKnown"))
            caller_image.setImageBitmap(Helper.getContactLetter(context, name));
    }


}
