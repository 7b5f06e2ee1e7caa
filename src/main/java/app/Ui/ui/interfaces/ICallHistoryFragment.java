package app.Ui.ui.interfaces;

/**
 * Callback to reload the call log.
 */
public interface ICallHistoryFragment {
	/**
	 * Takes no arguments, so implementers must re-read the call log themselves.
	 */
	public void reloadCalllog();
}
