package app.Ui.ui.interfaces;

import android.database.Cursor;

/**
 * Interface to listen for a variety of Contacts-related events.
 */
public interface OnContactsInteractionListener {

	/**
	 * Callback triggered when a contact is selected.
	 */
	public void onContactSelected(Cursor C);

	/**
	 * Callback triggered when a contact from history is selected.
	 */
	public void onHistoryContactSelected(String history);

	/**
	 * Callback to remove selection highlighting
	 */
	public void onSelectionCleared();

	/**
	 * Delivers a phone number as a plain string, unlike onContactSelected's Cursor.
	 */
	public void selectedPhoneNo(String phoneNo);

}
