/*
 * Lists the stored call history, one row per number, from CallLogHelper. callLogs is the list that
 * CallLogAdapter holds, so reloadCalllog refills it in place and notifies the adapter. A tap
 * returns the number to the caller as the "result" extra with RESULT_OK; a long press opens a
 * dialog of that number's calls; the delete button removes the numbers in the static deletingLogs
 * set, clears it and reloads.
 */
package app.Ui.ui.Fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.R;
import app.Ui.db.CallLogHelper;
import app.Ui.ui.calllog.CallLogAdapter;
import app.Ui.ui.calllog.CallLogDetailsAdapter;
import app.Ui.ui.calllog.CallLogPojo;
import app.Ui.ui.generic.BaseActivity;
import app.Ui.ui.interfaces.ICallHistoryFragment;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The call history, one row per number: a tap picks the number for the dial pad, a long press
 * shows that number's calls, and marked numbers can be deleted.
 */
public class CallHistoryFragment extends BaseActivity implements ICallHistoryFragment {

    /**
     * Numbers marked for deletion; CallLogAdapter toggles them.
     */
    public static HashSet<String> deletingLogs = new HashSet<>();

    public CallLogHelper callLogHelper;
    public ListView callLogList;
    /**
     * The adapter holds this same list object, so it has to be changed in place and never
     * reassigned.
     */
    public ArrayList<CallLogPojo> callLogs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history);
        callLogHelper = new CallLogHelper(this);
        callLogList = findViewById(R.id.callLogList);
        callLogList.setEmptyView(findViewById(R.id.emptyHistory));
        // The screen is passed twice: once as the Context and once as the ICallHistoryFragment.
        callLogList.setAdapter(new CallLogAdapter(this, callLogs, this));

        callLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes callLogs directly, which matches because the list has no
                // header rows.
                setResult(RESULT_OK, new Intent().putExtra("result", callLogs.get(position).getContactNo()));
                finish();
            }
        });
        callLogList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String number = callLogs.get(position).getContactNo();
                // The details are queried at the moment of the press; the null click listener
                // leaves the dialog rows for display only.
                new AlertDialog.Builder(CallHistoryFragment.this)
                        .setTitle(number)
                        .setAdapter(new CallLogDetailsAdapter(CallHistoryFragment.this, callLogHelper.getCallDetails(number)), null)
                        .show();
                return true;
            }
        });
        findViewById(R.id.deleteLogs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deletingLogs is static and outlives this screen; clearing it after the delete
                // keeps old marks from applying next time. An empty set deletes nothing and only
                // reloads.
                callLogHelper.deleteCalls(deletingLogs);
                deletingLogs.clear();
                reloadCalllog();
            }
        });
        // The first load runs after the adapter is attached, so reloadCalllog can cast and notify
        // it.
        reloadCalllog();
    }

    @Override
    public void reloadCalllog() {
        // Clear-then-add keeps the adapter's reference valid.
        callLogs.clear();
        callLogs.addAll(callLogHelper.getCallLogs());
        ((CallLogAdapter) callLogList.getAdapter()).notifyDataSetChanged();
    }
}
