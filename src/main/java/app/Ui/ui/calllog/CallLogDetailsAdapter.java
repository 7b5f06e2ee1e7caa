/*
 * Adapts a list of CallLogDetailPojo entries into detail rows. Each row shows the number on one
 * line and, on the other, the spoken time followed by the call time in smaller dark gray text
 * aligned to the opposite side.
 */
package app.Ui.ui.calllog;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.TextView;

import app.R;

import java.util.ArrayList;

public class CallLogDetailsAdapter extends ArrayAdapter<String> {
    public final Context context;
    public ArrayList<CallLogDetailPojo> callLogDetails;
    /**
     * The raw list is shared with ArrayAdapter, which supplies the count, and with callLogDetails,
     * which supplies the typed reads. Its elements must be CallLogDetailPojo.
     */
    public CallLogDetailsAdapter(Context context, ArrayList calllog) {
        super(context, R.layout.activity_child_callloglist, calllog);

        this.context = context;
        this.callLogDetails = calllog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new child row and ignores convertView, so nothing from another
        // position is reused.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.activity_child_callloglist,
                parent, false);
        TextView txtCallTime = rowView.findViewById(R.id.callTime);
        TextView txtCallerNo = rowView.findViewById(R.id.callNumber);

        CallLogDetailPojo callLog  = callLogDetails.get(position);

        txtCallerNo.setText(callLog.getContactNo());

        // The spans cover only the time string, so the spoken time before it keeps the default
        // style.
        Spannable centeredText = new SpannableString(callLog.getTime());
        centeredText.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                0, centeredText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        centeredText.setSpan(new RelativeSizeSpan(0.7f), 0,  centeredText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        centeredText.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, centeredText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // A null spoken time is shown as "0:0". For example, spoken "2:15" and time "10:30" give
        // "2:15", a tab, then "10:30" in 70% dark gray.
        CharSequence  final_text_name = TextUtils.concat(callLog.getSpokenTime() == null ? "0:0" : callLog.getSpokenTime(),"\t",centeredText);

        txtCallTime.setText(final_text_name);




        return rowView;
    }
}
