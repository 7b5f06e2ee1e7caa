/*
 * Handles contact and history selections by storing the chosen number in the static
 * SettingsActivity.callingNumber, and sets SettingsActivity.fromContacts when the number comes
 * from contacts. A contact selection queries every phone number of that contact and shows them in
 * a dialog. The picked dialog index is mapped back through phoneNumbers, which only sets the
 * number. A history selection sets the number and then calls landCall, which opens
 * CallLandingActivity if the number is not empty.
 */
package app.Ui.ui.generic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.appcompat.app.AppCompatActivity;

import app.R;
import app.Ui.ui.CallLandingActivity;
import app.Ui.ui.interfaces.OnContactsInteractionListener;

import java.util.ArrayList;

public class ClickActions extends AppCompatActivity implements OnContactsInteractionListener {
        public ArrayList<String> phoneNumbers;

    private void goToDialPad() {
    }

    public void landCall() {
        // callingNumber must be non-null here. The empty-string check and the length check both
        // require a non-empty number before CallLandingActivity is started.
        if (!SettingsActivity.callingNumber.equals("") && SettingsActivity.callingNumber.length() > 0) {
            Intent callLanding = new Intent(this, CallLandingActivity.class);
            startActivity(callLanding);
        }
    }

    @Override
    public void onContactSelected(Cursor contact) {
        // The list is rebuilt on each contact selection, so a dialog index always refers to the
        // numbers of the contact picked last.
        phoneNumbers = new ArrayList<String>();
        String id = contact.getString(contact.getColumnIndex(ContactsContract.Contacts._ID));

        Cursor phones = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{id},
                null);
        while (phones.moveToNext()) {
            String phoneNo = phones.getString(phones.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.NUMBER));
            phoneNumbers.add(phoneNo);
        }
        phones.close();
        // A contact with no phone numbers shows no dialog and leaves callingNumber unchanged.
        if (phoneNumbers.size() > 0) {

            String[] stockArr = new String[phoneNumbers.size()];
            stockArr = phoneNumbers.toArray(stockArr);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.phoneNoDialoge)
                    .setItems(stockArr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            selectedPhoneNo(which);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * pos is the dialog's item index, and it matches phoneNumbers because the dialog items were
     * copied from that list in order.
     */
    public void selectedPhoneNo(int pos) {
        SettingsActivity.callingNumber = phoneNumbers.get(pos);
        SettingsActivity.fromContacts = true;
    }

    @Override
    public void selectedPhoneNo(String phoneNo) {
        SettingsActivity.callingNumber = phoneNo;
        SettingsActivity.fromContacts = true;
    }
    @Override
    public void onSelectionCleared() {

    }
    @Override
    public void onHistoryContactSelected(String contactNumber) {
        // Unlike the contact path, this one sets the number and immediately tries to open the call
        // screen.
        SettingsActivity.callingNumber=contactNumber;
        landCall();
    }

}
