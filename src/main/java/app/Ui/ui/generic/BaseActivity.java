package app.Ui.ui.generic;

/**
 * Base of the dialer's screens: ClickActions handles their contact and history selections.
 */
public class BaseActivity extends ClickActions {
}
