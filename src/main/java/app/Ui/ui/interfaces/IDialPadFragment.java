/*
 * Declares the dial pad's callbacks for digit clicks, status changes, balance and colour.
 */
package app.Ui.ui.interfaces;

import android.view.View;

public interface IDialPadFragment {

	public void numberOnClick(View view);

	public void statusChange(String status);

	public void getBalance();

	public void dialPadColorChange();

}
